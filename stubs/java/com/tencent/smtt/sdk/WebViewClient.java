/*
 * Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk, not served): its WebViewClient. The
 * stand-in WebView forwards the android.webkit client callbacks to it. Only the members this app
 * (and a JS bridge client built on it) calls.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/**
 * Page-load callbacks of a {@link WebView}. The defaults do nothing.
 */
public class WebViewClient {

    public WebViewClient() {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * Called when the main page fails to load.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }
}
