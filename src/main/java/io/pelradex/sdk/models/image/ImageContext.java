package io.pelradex.sdk.models.image;

/**
 * Describes a requested image: the requested size, the game object that asked for it and its URL.
 */
public class ImageContext {
    public int id;
    public String type;
    public String imageURL;

    /**
     * Sets every field as given. No value is checked.
     */
    public ImageContext(int id, String type, String imageURL) {
        this.id = id;
        this.type = type;
        this.imageURL = imageURL;
    }
}
