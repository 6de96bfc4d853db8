/*
 * Shows a web page in a WebView, taking the URL from the "GET_URL_TAG" extra and the toolbar title
 * from "GET_TITLE_TAG". Every link click is routed back into the same WebView through
 * shouldOverrideUrlLoading, which skips reloading the URL it loaded last. The chrome client shows
 * a progress bar while a page loads and hides it at 100. Back first steps through the WebView
 * history and closes the screen only when no earlier page remains. The activity registers with
 * EyeApplication on create and removes itself on destroy.
 */
package com.android.eyeshield.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.R;
import com.android.eyeshield.util.ScreenUtils;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Tracks the last URL this client loaded, so a repeated request for it is not loaded again;
     * going back clears it.
     */
    private String currentUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_loading_progress);
        // Top padding equal to the status bar height keeps the layout below the status bar.
        findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales pages to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never handles a navigation itself: web
                // links are loaded here and any other scheme is dropped.
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (!currentUrl.equals(url)) {
                        webView.loadUrl(url);
                        currentUrl = url;
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; the next load below 100 makes it visible again before
                // the progress is set.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("GET_URL_TAG");
            String title = getIntent().getStringExtra("GET_TITLE_TAG");
            ((TextView)findViewById(R.id.title)).setText(title);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EyeApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Cleared after going back so a link to the page just left can be loaded again.
            currentUrl = "";
        } else {
            finish();
        }
    }
}
