/*
 * BridgeWebView passes each message's data string here, with a JsCallback to answer it.
 */
package com.valredex.jsBridge;

/**
 * Handles the bridge messages the page sends under one handler name. Runs on the UI thread.
 */
public interface BridgeHandler {

    void handle(String data, JsCallback callback);
}
