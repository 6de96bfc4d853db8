/*
 * Shows web content in a WebView under a title bar with a back button. The WebViewClient keeps
 * http(s) navigation inside this WebView, consumes other schemes and skips reloading the link it
 * loaded last. The WebChromeClient sets the title: at the root of the history it shows the default
 * string and hides the back button; deeper pages show the site title after a one-second delay. The
 * back button steps back through WebView history.
 */
package com.android.eyeshield.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.util.ScreenUtils;

/**
 * WebNewsFragment
 */
public class WebNewsFragment extends Fragment {

    private WebView webView;
    private TextView titleView;
    private TextView loadingView;
    private ImageView backButton;
    private String title;
    private boolean loaded = false;
    private boolean pageLoading = false;
    private String currentUrl = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_news, container, false);
        rootView.findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        loadingView = (TextView) rootView.findViewById(R.id.loading_web_new);
        webView = (WebView) rootView.findViewById(R.id.web_news_view);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        titleView = (TextView) rootView.findViewById(R.id.eye_top_title);
        // Both clients are field initializers, so they already exist when onCreateView installs
        // them.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        title = getResources().getString(R.string.web_new_title);
        titleView.setText(title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back clears currentUrl, so the link just left can be opened again.
                if (webView.canGoBack()) {
                    webView.goBack();
                    currentUrl = "";
                }
            }
        });
        return rootView;
    }

    /**
     * Only used to delay title updates.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String websiteTitle) {
            super.onReceivedTitle(view, websiteTitle);
            // With no history to go back to, the back button is hidden and the default title
            // shown.
            if (!webView.canGoBack()) {
                title = getResources().getString(R.string.web_new_title);
                backButton.setVisibility(View.GONE);
                titleView.setText(title);
            } else {
                title = websiteTitle;
                backButton.setVisibility(View.VISIBLE);
                // Pending updates are dropped first, so after rapid title changes only the latest
                // one appears, 1000 ms later.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);
                    }
                }, 1000);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // pageLoading is true while progress is below 100.
            if (progress == 100) {
                pageLoading = false;
            } else {
                pageLoading = true;
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs not starting with "http" (which covers "https") are consumed without loading.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }
            // A URL equal to the last one loaded here is skipped, which stops repeated loads of
            // the same link (going back clears it); true is returned either way, so the WebView
            // never loads the link on its own.
            if (!currentUrl.equals(url)) {
                webView.loadUrl(url);
                currentUrl = url;
            }
            return true;
        }
    };

}
