/*
 * Shows a news feed page in a WebView, or a no-network message when offline. loadHome checks the
 * network, attaches webViewClient and chromeClient through configureWebView, and loads the fixed
 * feed page. Link clicks stay in this WebView and skip a repeat of the last loaded URL. The chrome
 * client ties the toolbar to the history: on the first page it shows the default title and hides
 * the back button; deeper pages show the back button and, after a one-second debounce through the
 * main-thread handler, the page title.
 */
package com.android.eyeshield.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.util.ScreenUtils;

public class WebNewsActivity extends BaseActivity {
    private WebView webView;
    private TextView loadingText, titleText;
    private ImageView backButton;
    /**
     * True while a page is below 100% progress, false once it completes.
     */
    private boolean loading = false;
    private String pageTitle;
    private String currentUrl = "";
    /**
     * Main-looper handler used only to delay and debounce toolbar title updates.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_news);
        findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        loadingText = findViewById(R.id.loading_web_new);
        webView = findViewById(R.id.web_news_view);
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.eye_top_title);
        pageTitle = getResources().getString(R.string.web_new_title);
        titleText.setText(pageTitle);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar button only steps back in history and does nothing on the first
                // page; the system back key handles leaving.
                if (webView.canGoBack()) {
                    webView.goBack();
                    currentUrl = "";
                }
            }
        });
        loadHome();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            currentUrl = "";
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Field initializers run at construction, so both clients exist before loadHome attaches them.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            super.onReceivedIcon(webView, bitmap);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // With no history left the screen is back on the feed page, so the default title
            // returns and the back button is hidden.
            if (!webView.canGoBack()) {
                pageTitle = getResources().getString(R.string.web_new_title);
                backButton.setVisibility(View.GONE);
                titleText.setText(pageTitle);
            } else {
                pageTitle = title;
                backButton.setVisibility(View.VISIBLE);
                // Each new title cancels the pending update, so quick successive titles show only
                // the last one after one second. The runnable reads pageTitle when it runs, so a
                // pending update shows whatever title is current by then.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText(pageTitle);
                    }
                }, 1000);
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            if (progress == 100) {
                loading = false;
            } else {
                loading = true;
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // All links are handled in this view. Links that are not web links are swallowed.
            // Loading the same URL twice in a row is skipped; going back clears the last URL.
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
    };

    public void loadHome() {
        // Offline: the WebView is hidden and the message shown, and it returns before
        // configureWebView, so no clients are attached and no page loads.
        if (!ScreenUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.no_network));
            return;
        }
        // The loading text is prepared but kept hidden while the WebView is shown.
        loadingText.setText(getResources().getString(R.string.loading));
        loadingText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Hidden on the first page; onReceivedTitle shows it again once there is history to go
        // back to.
        backButton.setVisibility(View.GONE);
        configureWebView();
        webView.loadUrl("https://cpu.baidu.com/1022/BAIDU_APP_ID?scid=BAIDU_SCID");
    }

    /**
     * Turns on JavaScript, DOM storage and zoom, fits pages to the width, hides the scroll bars
     * and attaches this activity's two clients.
     */
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }
}
