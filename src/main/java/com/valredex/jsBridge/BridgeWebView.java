/*
 * Routes the page's messages to native handlers and sends the answers back. send queues each
 * message onto the UI thread and looks up a handler there. The JsCallback it passes calls the
 * page's _handleMessageFromNative with the same callback id. Handlers are looked up when a message
 * arrives, so they must be registered before the page calls them. Registering a name again
 * replaces the earlier handler.
 */
package com.valredex.jsBridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view the page talks to: its script (see {@link BridgeWebViewClient}) sends a message
 * (handler name, data, callback id) through the JavaScript interface {@link #INTERFACE_NAME}; the
 * handler registered under that name, or else the default handler, runs on the UI thread and may
 * answer the page's callback through its {@link JsCallback}.
 */
public class BridgeWebView extends WebView {

    /**
     * BridgeWebViewClient builds its script from this constant, so the page always calls
     * window.AppBridge.send under the name registered here.
     */
    static final String INTERFACE_NAME = "AppBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, INTERFACE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * A message from the page's script. It comes on the web view's JavaScript thread, so the
     * handler is run on the UI thread. An empty callback id means the page waits for no answer.
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        post(new Runnable() {
            @Override
            public void run() {
                // A registered name wins. An unknown or empty name falls to defaultHandler, and
                // with neither the message is dropped and the page's callback never fires.
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    handler = defaultHandler;
                }
                if (handler != null) {
                    handler.handle(data, new JsCallback() {
                        @Override
                        public void onCallBack(String responseData) {
                            if (!TextUtils.isEmpty(callbackId)) {
                                // JSONObject.quote turns both values into JavaScript string
                                // literals, so quotes or newlines in the answer cannot break the
                                // script. The page deletes the callback on its first answer, so a
                                // second answer to the same id does nothing.
                                evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(responseData) + ");", null);
                            }
                        }
                    });
                }
            }
        });
    }
}
