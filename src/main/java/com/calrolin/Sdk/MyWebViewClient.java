/*
 * Loads every requested URL in the same WebView and returns true, so a clicked link is never
 * handed to another app.
 */
package com.calrolin.Sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the page's links inside the WebView.
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
