package io.pelradex.sdk.models.gamedata.shop;

/**
 * An image shown in the shop, with the role it plays (for example "icon" or "banner").
 */
public class ImageEntry {
    private String type;
    private String imageUrl;

    /**
     * Only the URL has a getter. The role in type is not exposed.
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
