package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;

import java.util.ArrayList;

/**
 * What one operation changed: each currency with its new balance and delta, each item with its
 * new amount and delta, and the unique items, bundle and gacha involved.
 */
public class UpdatedUserData {
    public ArrayList<PlayerCurrency> currencies = new ArrayList<>();
    public ArrayList<PlayerItem> items = new ArrayList<>();
    public ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
    /**
     * Unlike the other lists, this has no initializer and stays null unless set.
     */
    public ArrayList<PerkItem> perkItems;
    /**
     * These ids stay 0 when the operation involved no bundle or gacha.
     */
    public int bundleId;
    public int gachaId;
    public int gachaPosition;
    // JSON array text, parsed by UserDataCallbacks.
    public String claimedContainers = "[]";
    /**
     * Starts as "[]", like claimedContainers, so parsing gives an empty array.
     */
    public String claimedMissions = "[]";
    public String transactionId;
}
