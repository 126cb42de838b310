package io.pelradex.sdk.gamedata.promotions;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.models.gamedata.promotions.Promotion;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Holds the promotions the server last sent, kept in storage with the amount the player bought.
 */
public class PromotionsManager {

    private static final String PROMOTIONS = "pelradexPromotions";

    /**
     * One instance per process; the context from the first getInstance call is kept.
     */
    private static PromotionsManager mInstance = null;
    private Context context;
    private ArrayList<Promotion> promotions;

    private PromotionsManager(Context context) {
        this.context = context;
    }

    public static synchronized PromotionsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PromotionsManager(context);
        }
        return mInstance;
    }

    public void requestPromotions() {
        Event event = new Event(context);
        event.setName("requestPromotions");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The "request" answer holds the promotions running for this player, which replace the stored
     * ones; the "show" answer holds the "url" of a promotion's page, which is opened.
     */
    public void processResponse(ResponseEvent responseEvent) {
        // A "show" answer only opens the page and leaves the stored promotions as they are.
        if (responseEvent.getAction().equals("show")) {
            if (responseEvent.getData().has("url")) {
                // An answer without "url" opens nothing.
                WebViewActivity.open(context, responseEvent.getData().optString("url"), "promotion");
            }
            return;
        }
        JSONArray list = responseEvent.getData().optJSONArray("promotions");
        // A missing list counts as empty: it replaces the stored promotions with none and reports
        // them as not available.
        promotions = PelradexSDK.getInstance(context).getGson().fromJson(list == null ? "[]" : list.toString(), new TypeToken<ArrayList<Promotion>>() {}.getType());
        save();
        if (promotions.isEmpty()) {
            PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsNotAvailable();
        } else {
            PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsAvailable();
        }
    }

    public String getPromotions() {
        return PelradexSDK.getInstance(context).getGson().toJson(getPromotionList());
    }

    /**
     * Returns the promotion of the bundle while it can still be bought, or null.
     */
    public String getBundlePromotion(int id) {
        // Bundle promotions are matched on the bundle id as text, e.g. 12 is matched as "12".
        return toJson(find("BUNDLE", String.valueOf(id)));
    }

    /**
     * Returns the promotion of the package while it can still be bought, or null.
     */
    public String getPackagePromotion(String packageId) {
        return toJson(find("PACKAGE", packageId));
    }

    /**
     * Returns the stored promotion of the package (its id is the SKU), so that a change to its
     * purchase count is kept.
     */
    public Promotion getPackagePromotionObject(String skuId) {
        // Returns the stored list element itself, unlike the JSON getters, and does so even after
        // its maximum is reached.
        return find("PACKAGE", skuId);
    }

    /**
     * Keeps the raised purchase count of the package's promotion and reports the purchase.
     */
    public void sendBoughtPromotion(String skuId) {
        // Nothing is saved or reported for a SKU without a promotion.
        Promotion promotion = find("PACKAGE", skuId);
        if (promotion == null) {
            return;
        }
        // This only saves and does not change the count, so the count must already have been
        // raised on the stored object.
        save();

        Event event = new Event(context);
        event.setName("boughtPromotion");
        event.addCustomData("promotionId", promotion.getId());
        event.addCustomData("skuId", skuId);
        PelradexSDK.getInstance(context).trackEvent(event, null);

        // The game receives the count and max state as they are saved.
        PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionAmountBought(promotion.getId(), promotion.getAmountPurchased(), promotion.isMaxReached());
    }

    public void showPromotionScreen(int promotionId) {
        Event event = new Event(context);
        event.setName("showPromotionScreen");
        event.addCustomData("promotionId", promotionId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void resetPromotionData() {
        // Memory and storage are cleared together; otherwise getPromotionList would reload the
        // stored copy.
        promotions = null;
        PelradexSDK.getInstance(context).getStorageUtil().remove(PROMOTIONS);
    }

    private ArrayList<Promotion> getPromotionList() {
        if (promotions == null) {
            // Read from storage once; when nothing is stored, the list is empty.
            String json = PelradexSDK.getInstance(context).getStorageUtil().getString(PROMOTIONS, "[]");
            promotions = PelradexSDK.getInstance(context).getGson().fromJson(json, new TypeToken<ArrayList<Promotion>>() {}.getType());
        }
        return promotions;
    }

    private Promotion find(String type, String id) {
        // When several promotions affect the same id, the first one in the list wins.
        for (Promotion promotion : getPromotionList()) {
            if (promotion.affects(type, id)) {
                return promotion;
            }
        }
        return null;
    }

    private String toJson(Promotion promotion) {
        // Promotions whose maximum is reached are hidden, so callers get null for them.
        return promotion == null || promotion.isMaxReached() ? null : PelradexSDK.getInstance(context).getGson().toJson(promotion);
    }

    private void save() {
        PelradexSDK.getInstance(context).getStorageUtil().putString(PROMOTIONS, PelradexSDK.getInstance(context).getGson().toJson(promotions));
    }
}
