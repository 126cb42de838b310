package io.pelradex.sdk.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

/**
 * Logs the user in and out with a social provider. A successful login stores the Pelradex token
 * (isLoggedIn follows it) and leaves the social id and provider pending, so that resetData writes
 * them into the fresh user data before requesting it again.
 */
public class SocialManager {

    /**
     * Holds the context of the first getInstance call; later calls ignore the context they pass.
     */
    private static SocialManager mInstance;

    private Context context;

    private String socialId;
    private String socialProvider;

    private SocialManager(Context context) {
        this.context = context;
    }

    public static SocialManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SocialManager(context);
        }
        return mInstance;
    }

    public void userLogin(String provider, String id, String token, String email) {
        Event event = new Event(context);
        event.setName("userLogin");
        event.addCustomData("socialProvider", provider);
        event.addCustomData("socialId", id);
        event.addCustomData("socialToken", token);
        event.addCustomData("email", email);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * A logout the user asked for is confirmed by the server first. Otherwise (the server no
     * longer accepts the token) the user is logged out here at once.
     */
    public void userLogout(boolean userRequest) {
        if (!userRequest) {
            logout();
            return;
        }
        Event event = new Event(context);
        event.setName("userLogout");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Drops the token but keeps the local user data, which from now on belongs to a guest.
     */
    public void userPlayAsGuest() {
        // Cleared first, so the event is not sent with the old token.
        PelradexSDK.getInstance(context).setPelradexToken(null);
        Event event = new Event(context);
        event.setName("userPlayAsGuest");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Lets the user choose between logging out and continuing as a guest.
     */
    public void showUnauthorizedDialog(final String title, final String content, final String logout, final String continues) {
        // Posted to the main looper because the dialog must be built and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the SDK's stored context, which has to be an Activity for the dialog to
                // show.
                new AlertDialog.Builder(PelradexSDK.getInstance(context).context)
                        .setTitle(title)
                        .setMessage(content)
                        .setCancelable(false)
                        .setPositiveButton(logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // false: logs out here at once without asking the server.
                                userLogout(false);
                            }
                        })
                        .setNegativeButton(continues, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                userPlayAsGuest();
                            }
                        })
                        .show();
            }
        });
    }

    public void processResponse(ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        SocialCallbacks callbacks = PelradexSDK.getInstance(context).getSocialCallbacks();
        switch (responseEvent.getAction()) {
            case "login":
                // The user changes: resetData moves the pending id and provider into the new user data.
                socialId = data.optString("socialId", null);
                socialProvider = data.optString("socialProvider", null);
                // The token is set before resetData, so the new user data is requested with it.
                PelradexSDK.getInstance(context).setPelradexToken(data.optString("token", null));
                PelradexSDK.getInstance(context).resetData();
                callbacks.loginSuccessful(data.optString("socialProvider", null), data.optString("socialId", null));
                break;
            case "loginError":
                callbacks.loginFailed(data.optString("message", null));
                break;
            case "logout":
                // The server confirmed the logout, so local state is cleared now.
                logout();
                break;
            case "playAsGuest":
                callbacks.playAsGuest();
                break;
            case "unauthorized":
                callbacks.unauthorized(data.optString("message", null));
                break;
            default:
                // Unknown actions are only logged; no callback is sent.
                LoggingUtil.w("PelradexSDK Social: unknown action " + responseEvent.getAction());
        }
    }

    private void logout() {
        // Token and pending id and provider are cleared before resetData, so the fresh user data
        // gets no social id.
        PelradexSDK.getInstance(context).setPelradexToken(null);
        socialId = null;
        socialProvider = null;
        PelradexSDK.getInstance(context).resetData();
        PelradexSDK.getInstance(context).getSocialCallbacks().logoutSuccessful();
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    /**
     * Clears only the pending id and provider; the token is left as it is.
     */
    public void resetSocialManager() {
        socialId = null;
        socialProvider = null;
    }
}
