/*
 * Opens a URL in a WebView below the toolbar. start() packs the theme, URL and title into the
 * intent, and onCreate reads them back, setting the theme before super.onCreate so the inflated
 * views use it. Back walks the page's history before leaving the screen, and the WebView is
 * destroyed with the activity.
 */
package cn.solsarex.android.common.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.solsarex.android.common.R;

/**
 * Shows a web page under the toolbar, in the given theme and with the given title.
 */
public class H5Activity extends ToolbarActivity {
    private static final String EXTRA_THEME = "theme";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView webView;

    public static void start(Context context, int themeRes, String url, String title) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(EXTRA_THEME, themeRes);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // A context that is not an activity, such as the application, can only start an activity
        // in a new task; without this flag startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A theme of 0 means none was given, so the manifest's theme stays.
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_h5);
        setToolbarTitle(getIntent().getStringExtra(EXTRA_TITLE));
        ProgressBar progress = findViewById(R.id.base_h5_progress);
        webView = findViewById(R.id.base_h5_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without its own WebViewClient, a WebView hands clicked links to another app; this one
        // keeps them in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar is visible while the page loads, for example at 40, and gone once
                // progress reaches 100.
                progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Freed before super.onDestroy so the WebView's resources are released with the
            // screen.
            webView.destroy();
        }
        super.onDestroy();
    }
}
