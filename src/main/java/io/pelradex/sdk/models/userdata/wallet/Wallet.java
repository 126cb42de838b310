package io.pelradex.sdk.models.userdata.wallet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's currencies. Kept as a map by currency id; the JSON given to the game and the
 * server lists them under "currencies", and a wallet read from such JSON builds its map from it.
 */
public class Wallet {
    /**
     * Filled only when read from JSON. The first getCurrenciesMap call moves it into currenciesMap
     * and drops it. With duplicate ids, the last one wins.
     */
    private ArrayList<PlayerCurrency> currencies;
    private HashMap<Integer, PlayerCurrency> currenciesMap;

    public HashMap<Integer, PlayerCurrency> getCurrenciesMap() {
        if (currenciesMap == null) {
            currenciesMap = new HashMap<>();
            if (currencies != null) {
                for (PlayerCurrency currency : currencies) {
                    currenciesMap.put(currency.getId(), currency);
                }
            }
            currencies = null;
        }
        return currenciesMap;
    }

    /**
     * A copy holding the currencies as a list, for JSON.
     */
    public Wallet BuildForJson() {
        Wallet wallet = new Wallet();
        // The list follows HashMap order, not the order that was read.
        wallet.currencies = new ArrayList<>(getCurrenciesMap().values());
        return wallet;
    }
}
