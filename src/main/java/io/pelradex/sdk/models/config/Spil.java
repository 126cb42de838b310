package io.pelradex.sdk.models.config;

import com.google.gson.annotations.SerializedName;

/**
 * Pelradex back end section of the "androidSdkConfig": the game's subdomain, under the same key as
 * the legacy structure.
 */
public class Spil {
    /**
     * Gson reads the key "spilSubdomain" into this field. Keep the annotation when renaming the
     * field.
     */
    @SerializedName("spilSubdomain")
    public String subDomain;
}
