package io.pelradex.sdk.utils.features;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.utils.storage.StorageUtil;

/**
 * Feature switches and versions that the backend sends with the SDK initialisation, e.g.
 * {"userData": {"enabled": true, "versionId": 3}}. They are stored as "featuresInformation".
 * A feature the backend did not mention is enabled, with version id 0.
 */
public class FeaturesUtil {

    private static JsonObject features = new JsonObject();
    private static StorageUtil storageUtil;

    /**
     * Loads the stored features information (called from the SDK constructor).
     */
    public static synchronized void initFeaturesInformation(StorageUtil storageUtil, Gson gson) {
        FeaturesUtil.storageUtil = storageUtil;
        // Reset first, so unparsable stored text leaves no features, which means everything is
        // enabled at version 0.
        features = new JsonObject();
        String stored = storageUtil.getString("featuresInformation", null);
        if (stored != null) {
            try {
                features = gson.fromJson(stored, JsonObject.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces and stores the features information received from the backend.
     */
    public static synchronized void setFeaturesInformation(JsonObject featuresInformation) {
        // Before initFeaturesInformation has run there is no storage, and the features are kept in
        // memory only.
        features = featuresInformation;
        if (storageUtil != null) {
            storageUtil.putString("featuresInformation", featuresInformation.toString());
        }
    }

    public static synchronized boolean isFeatureEnabled(String featureName) {
        JsonObject feature = getFeature(featureName);
        // Only an explicit "enabled": false switches a feature off. A missing feature, a
        // non-object entry or a missing key all count as enabled.
        return feature == null || !feature.has("enabled") || feature.get("enabled").getAsBoolean();
    }

    public static synchronized long getFeaturesVersionId(String featureName) {
        JsonObject feature = getFeature(featureName);
        if (feature == null || !feature.has("versionId")) {
            return 0;
        }
        return feature.get("versionId").getAsLong();
    }

    private static JsonObject getFeature(String featureName) {
        // An entry that is not an object, e.g. "userData": true, is treated as absent.
        if (features.has(featureName) && features.get(featureName).isJsonObject()) {
            return features.getAsJsonObject(featureName);
        }
        return null;
    }
}
