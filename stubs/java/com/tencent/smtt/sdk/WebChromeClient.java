/*
 * Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk, not served): its WebChromeClient with the
 * file chooser callbacks. The stand-in WebView forwards the android.webkit chrome callbacks to it.
 * Only the members this app calls or overrides.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

/**
 * Browser-chrome callbacks of a {@link WebView}: page titles and file choosers.
 */
public class WebChromeClient {

    public WebChromeClient() {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * A page asks for files. Return true to take over the callback (it must then be answered
     * once); by default false, and the web view offers the request to
     * {@link #openFileChooser(ValueCallback, String, String)} instead.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * A page asks for one file. By default nothing is chosen: the callback gets null.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        valueCallback.onReceiveValue(null);
    }

    /**
     * What a page's file input asks for. The app reads none of it, so it carries nothing.
     */
    public static class FileChooserParams {

        /**
         * Empty here, unlike the SDK's FileChooserParams, which like the platform's gives the
         * accept types and the capture flag.
         */
        FileChooserParams() {
        }
    }
}
