/*
 * Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk, not served): its ValueCallback.
 * Only the members this app calls.
 */
package com.tencent.smtt.sdk;

/**
 * Receives one value from the web view, e.g. the files a page's file chooser asked for.
 */
public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
