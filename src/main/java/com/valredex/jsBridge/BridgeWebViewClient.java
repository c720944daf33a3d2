/*
 * Injects the page bridge again after every load, because a new page starts with a fresh window
 * object. Pages send through callHandler, which forwards to BridgeWebView.send. BridgeWebView
 * answers through _handleMessageFromNative, which finds the stored callback by its id, removes it
 * and calls it once.
 */
package com.valredex.jsBridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Puts the page side of the bridge into each loaded page: a WebViewJavascriptBridge object whose
 * callHandler(handlerName, data, callback) sends the message to {@link BridgeWebView#send} and
 * keeps the callback until the app answers it. A "WebViewJavascriptBridgeReady" event tells the
 * page that the object is there.
 */
public class BridgeWebViewClient extends WebViewClient {

    /**
     * The early return keeps a second injection on the same page from replacing the object and
     * losing pending callbacks. Ids run cb_1, cb_2 and so on, and no callback gives the id '',
     * which means no answer. Data always travels as a string: null becomes '' and {a:1} becomes
     * '{"a":1}'.
     */
    static final String BRIDGE_JS = "(function () {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {}; var nextId = 1;"
            + "window.WebViewJavascriptBridge = {"
            + "  callHandler: function (handlerName, data, callback) {"
            + "    var callbackId = '';"
            + "    if (typeof callback === 'function') { callbackId = 'cb_' + (nextId++); callbacks[callbackId] = callback; }"
            + "    if (data == null) { data = ''; } else if (typeof data !== 'string') { data = JSON.stringify(data); }"
            + "    window." + BridgeWebView.INTERFACE_NAME + ".send(handlerName || '', data, callbackId);"
            + "  },"
            + "  _handleMessageFromNative: function (callbackId, data) {"
            + "    var callback = callbacks[callbackId]; delete callbacks[callbackId];"
            + "    if (callback) { callback(data); }"
            + "  }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after the load, so page scripts that run earlier find no WebViewJavascriptBridge
        // yet; the ready event tells them when it exists.
        webView.evaluateJavascript(BRIDGE_JS, null);
    }
}
