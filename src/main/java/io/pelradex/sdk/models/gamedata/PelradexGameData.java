package io.pelradex.sdk.models.gamedata;

import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Tab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game data: currencies, items, bundles and the shop. The maps are keyed by id and hold the
 * same objects as the lists.
 */
public class PelradexGameData {
    private ArrayList<Currency> currencies = new ArrayList<>();
    private ArrayList<Item> items = new ArrayList<>();
    private ArrayList<Bundle> bundles = new ArrayList<>();
    private ArrayList<Tab> shop = new ArrayList<>();

    /**
     * These getters return the held lists, not copies. Changes show up in maps built later.
     */
    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public ArrayList<Tab> getShop() {
        return shop;
    }

    /**
     * Each map is built anew on every call, in list order. With duplicate ids the later object
     * wins, at the position of the first.
     */
    public Map<Integer, Currency> getCurrenciesMap() {
        Map<Integer, Currency> map = new LinkedHashMap<>();
        for (Currency currency : currencies) {
            map.put(currency.getId(), currency);
        }
        return map;
    }

    public Map<Integer, Item> getItemsMap() {
        Map<Integer, Item> map = new LinkedHashMap<>();
        for (Item item : items) {
            map.put(item.getId(), item);
        }
        return map;
    }

    public Map<Integer, Bundle> getBundlesMap() {
        Map<Integer, Bundle> map = new LinkedHashMap<>();
        for (Bundle bundle : bundles) {
            map.put(bundle.getId(), bundle);
        }
        return map;
    }
}
