package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the in-app billing service describes it (its JSON form).
 */
public class Purchase {

    private final String token;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Prefers "token", then "purchaseToken", and gives an empty string when neither is
        // present.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getToken() {
        return token;
    }
}
