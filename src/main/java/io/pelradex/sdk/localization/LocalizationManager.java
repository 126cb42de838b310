package io.pelradex.sdk.localization;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each received localization in storage under its id and reads texts from the one received
 * or requested last. A localization is a JSON object of content slugs, each holding content keys
 * mapped to texts. Texts may hold parameters: "{0}", "{1}", ... filled in order, or "{name}"
 * filled by name.
 */
public class LocalizationManager {

    /**
     * The context passed on the first getInstance call is kept for the life of the process. Later
     * contexts are ignored.
     */
    private static LocalizationManager mInstance;

    private Context context;

    private String localizationId;
    private JSONObject localization;

    /**
     * Restores the localization that was current last, but only if its stored text is still there.
     */
    private LocalizationManager(Context context) {
        this.context = context;
        String id = PelradexSDK.getInstance(context).getStorageUtil().getString("localizationId", null);
        if (id != null) {
            load(id);
        }
    }

    public static LocalizationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocalizationManager(context);
        }
        return mInstance;
    }

    /**
     * A localization already kept under this id is used as it is unless forceUpdate is set;
     * otherwise it is requested from the server.
     */
    public void requestLocalization(String localizationId, boolean forceUpdate) {
        // With forceUpdate, load is never tried. The current localization stays as it is until a
        // new one is loaded.
        if (!forceUpdate && load(localizationId)) {
            PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationReceived(localizationId);
            return;
        }
        Event event = new Event(context);
        event.setName("requestLocalization");
        event.addCustomData("localizationId", localizationId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processResponse(ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        if (responseEvent.getAction().equals("update")) {
            String id = data.optString("localizationId");
            // Stored before load because load reads from storage. For example, id "fr" is kept
            // under the key "localizationfr".
            PelradexSDK.getInstance(context).getStorageUtil().putString("localization" + id, data.optJSONObject("localization").toString());
            load(id);
            PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationReceived(id);
        } else if (responseEvent.getAction().equals("error")) {
            // message is null when the answer holds none.
            PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationError(data.optString("message", null));
        }
    }

    public String getLocalization(String contentSlug, String contentKey) {
        // The cast selects the varargs overload. A bare null would be ambiguous against the
        // HashMap overload.
        return getLocalization(contentSlug, contentKey, (String[]) null);
    }

    /**
     * "{i}" is replaced by keyParameters[i]: "Level {0} of {1}" with ("2", "5") gives "Level 2 of
     * 5". Replacement runs in index order, so a value that holds a later placeholder gets filled
     * too.
     */
    public String getLocalization(String contentSlug, String contentKey, String... keyParameters) {
        String text = getText(contentSlug, contentKey);
        if (text != null && keyParameters != null) {
            for (int i = 0; i < keyParameters.length; i++) {
                text = text.replace("{" + i + "}", keyParameters[i]);
            }
        }
        return text;
    }

    /**
     * HashMap iteration order is not defined. The result only depends on it when one value holds
     * another placeholder.
     */
    public String getLocalization(String contentSlug, String contentKey, HashMap<String, String> keyParameters) {
        String text = getText(contentSlug, contentKey);
        if (text != null && keyParameters != null) {
            for (Map.Entry<String, String> entry : keyParameters.entrySet()) {
                text = text.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        return text;
    }

    /**
     * A key missing from the current localization returns null and is reported to the server.
     */
    private String getText(String contentSlug, String contentKey) {
        // With no localization loaded, every lookup counts as missing and is reported, with a null
        // localizationId.
        JSONObject slug = localization != null ? localization.optJSONObject(contentSlug) : null;
        if (slug != null && slug.has(contentKey)) {
            // A value that is not a string comes back as its text form.
            return slug.optString(contentKey);
        }
        LoggingUtil.w("PelradexSDK Localization: key not found: " + contentSlug + "/" + contentKey);
        Event event = new Event(context);
        event.setName("localizationKeyNotFound");
        event.addCustomData("localizationId", localizationId);
        event.addCustomData("contentSlug", contentSlug);
        event.addCustomData("contentKey", contentKey);
        PelradexSDK.getInstance(context).trackEvent(event, null);
        return null;
    }

    /**
     * Makes the localization kept under this id the current one. Returns false if none is kept.
     */
    private boolean load(String id) {
        String stored = PelradexSDK.getInstance(context).getStorageUtil().getString("localization" + id, null);
        if (stored == null) {
            return false;
        }
        try {
            // The current id and the stored "localizationId" change only after parsing succeeds.
            // Broken stored text leaves the previous localization current.
            localization = new JSONObject(stored);
            localizationId = id;
            // Remembered so that the constructor restores it on the next start.
            PelradexSDK.getInstance(context).getStorageUtil().putString("localizationId", id);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
