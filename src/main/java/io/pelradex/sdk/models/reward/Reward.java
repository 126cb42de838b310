package io.pelradex.sdk.models.reward;

/**
 * One reward of a claimed token or a daily bonus: a currency, an item or an external reward the
 * game grants itself. Read from the server's "reward" array with Gson.
 */
public class Reward {

    /**
     * "CURRENCY", "ITEM" or "EXTERNAL".
     */
    public String type;

    public int id;

    /**
     * How many of the currency or item to grant.
     */
    public int amount;
}
