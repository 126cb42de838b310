package io.pelradex.sdk.models.userdata.gamestate;

/**
 * A game state string of the user, "public" (readable by other users) or "private".
 */
public class GameState {
    /**
     * access is set only in the constructor and has no setter, so another access needs a new
     * GameState.
     */
    private String access;
    private String data;
    private long lastOperationTime;

    public GameState(String access) {
        this.access = access;
    }

    public String getAccess() {
        return access;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getLastOperationTime() {
        return lastOperationTime;
    }

    public void setLastOperationTime(long lastOperationTime) {
        this.lastOperationTime = lastOperationTime;
    }
}
