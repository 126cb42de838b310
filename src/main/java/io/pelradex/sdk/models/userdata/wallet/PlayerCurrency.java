package io.pelradex.sdk.models.userdata.wallet;

/**
 * A currency the player holds: its balance and the last change made to it.
 */
public class PlayerCurrency {
    private int id;
    private int currentBalance;
    private int delta;

    /**
     * For JSON reading: the fields stay 0 until filled.
     */
    public PlayerCurrency() {
    }

    /**
     * delta is stored as given and is not checked against currentBalance.
     */
    public PlayerCurrency(int id, int currentBalance, int delta) {
        this.id = id;
        this.currentBalance = currentBalance;
        this.delta = delta;
    }

    public int getId() {
        return id;
    }

    public int getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }
}
