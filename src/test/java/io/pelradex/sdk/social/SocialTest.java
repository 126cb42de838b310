package io.pelradex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Request;

/**
 * Social login through the activity bridge against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Test
    public void loginThenLogoutChangesTheUser() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        // isLoggedIn answers with the strings "true" and "false", not a boolean.
        assertEquals("false", host.isLoggedIn());

        host.userLogin("facebook", "fb-42", "fb-token", "player@example.com");
        JSONObject login = new JSONObject(TestHost.awaitUnity("LoginSuccessful"));
        assertEquals("facebook", login.getString("socialProvider"));
        assertEquals("fb-42", login.getString("socialId"));
        Request request = TestHost.lastRequest("userLogin");
        assertEquals("fb-token", request.customData.get("socialToken").getAsString());
        assertEquals("true", host.isLoggedIn());
        TestHost.idle();
        // The user id and provider are read after queued work has run.
        assertEquals("fb-42", host.getUserId_2());
        assertEquals("facebook", host.getUserProvider());
        // Later events carry the Pelradex token the login answered.
        assertNotNull(TestHost.lastRequest("requestUserData").token);

        host.userLogout(true);
        TestHost.awaitUnity("LogoutSuccessful");
        assertEquals("false", host.isLoggedIn());
        TestHost.idle();
        assertNull(host.getUserId_2());
    }

    @Test
    public void failedLoginAndRejectedTokenEndAsGuest() throws Exception {
        PelradexUnityActivityWithAN host = TestHost.initSdk();

        // An empty social token is rejected with LoginFailed, and the player stays logged out.
        host.userLogin("facebook", "fb-42", "", null);
        assertEquals("Provider, id and social token are required",
                new JSONObject(TestHost.awaitUnity("LoginFailed")).getString("message"));
        assertEquals("false", host.isLoggedIn());

        // A token the back end never handed out: logging out is refused as unauthorized.
        PelradexSDK.getInstance(host).setPelradexToken("stale-token");
        host.userLogout(true);
        TestHost.awaitUnity("UserUnauthorized");
        assertEquals("true", host.isLoggedIn());

        host.showUnauthorizedDialog("Session expired", "Log in again?", "Log out", "Play as guest");
        TestHost.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the fourth label, "Play as guest".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.awaitUnity("UserPlayAsGuest");
        // The guest request is sent without a token.
        assertNull(TestHost.awaitRequest("userPlayAsGuest").token);
        assertEquals("false", host.isLoggedIn());
    }
}
