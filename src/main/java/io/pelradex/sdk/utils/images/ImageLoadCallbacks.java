package io.pelradex.sdk.utils.images;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends image results to the registered listener if there is one. Otherwise it sends them as JSON
 * to the Unity "PelradexSDK" object; the image context names the game object that asked.
 */
public class ImageLoadCallbacks {

    /**
     * When set, the listener receives every result and Unity receives none.
     */
    private OnImageLoadListener imageLoadListener;

    public ImageLoadCallbacks() {
        imageLoadListener = null;
    }

    public ImageLoadCallbacks(OnImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    public void imageLoadSuccess(String localPath, ImageContext imageContext) {
        if (imageLoadListener != null) {
            imageLoadListener.ImageLoadSuccess(localPath, imageContext);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("localPath", localPath);
            // The Gson round trip makes the context a nested JSON object, not a quoted string.
            jsonObject.put("imageContext", new JSONObject(new Gson().toJson(imageContext)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON fails part way, the fields put so far are still sent.
        send("ImageLoadSuccess", jsonObject.toString());
    }

    public void imageLoadFailed(ImageContext imageContext, ErrorCodes error) {
        if (imageLoadListener != null) {
            imageLoadListener.ImageLoadFailed(imageContext, error);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imageContext", new JSONObject(new Gson().toJson(imageContext)));
            jsonObject.put("error", error.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("ImageLoadFailed", jsonObject.toString());
    }

    public void imagePreLoadingCompleted() {
        if (imageLoadListener != null) {
            imageLoadListener.ImagePreLoadingCompleted();
            return;
        }
        // Unity receives an empty message; the method name alone carries the event.
        send("ImagePreLoadingCompleted", "");
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }
}
