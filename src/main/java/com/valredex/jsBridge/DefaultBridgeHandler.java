/*
 * Ignores the message data and answers every message at once with an empty string, which reaches
 * the page's callback only if the page passed one.
 */
package com.valredex.jsBridge;

/**
 * Takes the messages whose handler name is not registered, and answers them with nothing so the
 * page's callback is not left waiting.
 */
public class DefaultBridgeHandler implements BridgeHandler {

    @Override
    public void handle(String data, JsCallback callback) {
        callback.onCallBack("");
    }
}
