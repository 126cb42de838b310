package io.pelradex.sdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.pelradex.sdk.PelradexSDK;

import org.json.JSONObject;

/**
 * Shows an SDK page (daily bonus, splash screen, more apps) in a web view. The page talks to the
 * SDK through the "PelradexSDK" JavaScript object: PelradexSDK.nativeMessage(name, json). Closing
 * the page is reported to the callbacks of the feature that opened it.
 */
public class WebViewActivity extends Activity {

    public static final String DailyBonus = "dailyBonus";
    public static final String SplashScreen = "splashScreen";
    public static final String MoreApps = "moreApps";

    /**
     * The live instance, null when no page is showing.
     */
    private static WebViewActivity activity;

    public JavascriptBridge javascriptBridge;

    private WebView webView;
    private String eventName;

    public static WebViewActivity getActivity() {
        return activity;
    }

    /**
     * Opens the page at url for the feature eventName (DailyBonus, SplashScreen or MoreApps).
     */
    public static void open(Context context, String url, String eventName) {
        // Makes reportActivityStop ignore the pause caused by the page, so the session keeps running.
        PelradexSDK.getInstance(context).isShowingChildActivity = true;
        // The eventName passed here decides which callbacks hear the close.
        Intent intent = new Intent(context, WebViewActivity.class);
        // NEW_TASK because context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("eventName", eventName);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the page loads, so getActivity() reaches this instance while the page runs.
        activity = this;
        // A missing or unknown eventName means no close callback is sent.
        eventName = getIntent().getStringExtra("eventName");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        javascriptBridge = new JavascriptBridge();
        // This name is the JavaScript object the page calls.
        webView.addJavascriptInterface(javascriptBridge, "PelradexSDK");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("webViewUrl"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced activity; only this instance's own reference
        // is cleared.
        if (activity == this) {
            activity = null;
        }
        webView.destroy();

        // A page recreated (e.g. on rotation) is not closed.
        if (!isFinishing()) {
            return;
        }

        // Cleared before the callbacks, so they see the page as gone.
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
        // Only the three constants are matched; any other eventName reports no close.
        if (DailyBonus.equals(eventName)) {
            PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusClosed();
        } else if (SplashScreen.equals(eventName)) {
            PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenClosed();
        } else if (MoreApps.equals(eventName)) {
            PelradexSDK.getInstance(this).getMoreAppsCallbacks().moreAppsClosed();
        }
    }

    /**
     * Messages between the page and the SDK. The page sends "close" (closes the page) and
     * "collectDailyBonus"; any other message comes from the SDK (e.g. "userDataError") and is
     * handed to the page's own function nativeMessage(name, json).
     */
    public class JavascriptBridge {

        @JavascriptInterface
        public void nativeMessage(final String name, final String json) {
            // JavascriptInterface calls arrive on a WebView background thread. finish and
            // evaluateJavascript need the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (name) {
                        case "close":
                            finish();
                            break;
                        case "collectDailyBonus":
                            PelradexSDK.getInstance(WebViewActivity.this).collectDailyBonus();
                            break;
                        default:
                            // JSONObject.quote turns both strings into quoted, escaped JavaScript
                            // string literals, so a quote inside json cannot end the call.
                            webView.evaluateJavascript("nativeMessage(" + JSONObject.quote(name) + ", " + JSONObject.quote(json) + ");", null);
                    }
                }
            });
        }
    }
}
