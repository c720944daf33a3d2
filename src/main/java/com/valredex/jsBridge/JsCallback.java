/*
 * Built by BridgeWebView for each message; an answer is dropped when the page gave no callback id.
 */
package com.valredex.jsBridge;

/**
 * Answers one bridge message: the data goes to the callback the page's script passed with it.
 */
public interface JsCallback {

    void onCallBack(String data);
}
