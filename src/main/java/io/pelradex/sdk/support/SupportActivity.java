package io.pelradex.sdk.support;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;

/**
 * Shows the Zendesk help center ("webViewUrl") in a web view. The incentive tags ("tags", separated
 * by commas) go along as the "tags" query parameter.
 */
public class SupportActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        String url = getIntent().getStringExtra("webViewUrl");
        String tags = getIntent().getStringExtra("tags");
        if (tags != null && !tags.isEmpty()) {
            // The Uri builder encodes the tags, commas included, as one query value.
            url = Uri.parse(url).buildUpon().appendQueryParameter("tags", tags).build().toString();
        }

        webView = findViewById(R.id.support_web_view);
        // The help center page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the web view instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        findViewById(R.id.support_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the help center's pages and only closes the screen from
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The close button and the default back handling both end here, so the flag is cleared on
        // either way out.
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
        super.finish();
    }
}
