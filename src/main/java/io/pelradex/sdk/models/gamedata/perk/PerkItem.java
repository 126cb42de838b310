package io.pelradex.sdk.models.gamedata.perk;

/**
 * A perk the game applies to a bundle, gacha or wallet operation; it is only passed through and
 * reported.
 */
public class PerkItem {
    /**
     * All fields are public and kept as received.
     */
    public String name;
    public String type;
    public int id;
    public int amount;
}
