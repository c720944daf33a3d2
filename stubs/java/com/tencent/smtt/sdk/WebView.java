/*
 * Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk, not served): its WebView, a FrameLayout
 * holding an android.webkit.WebView (X5's getSettings() returns its own WebSettings type). The
 * platform's client callbacks are forwarded to the X5-typed clients. Only the members this app
 * (and a JS bridge view built on it) calls.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A web view: every call hands on to the platform web view it holds, which fills this layout.
 */
public class WebView extends FrameLayout {

    private final android.webkit.WebView webView;
    private final WebSettings settings;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(webView.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only these four callbacks reach the client; the SDK's WebView also calls others such as
        // shouldOverrideUrlLoading, which this stub never calls.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            // The platform routes the request-based variant of the callback below to it (for
            // errors of the main frame only).
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(WebView.this, url, isReload);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view,
                    final android.webkit.ValueCallback<Uri[]> filePathCallback,
                    android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
                ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        filePathCallback.onReceiveValue(value);
                    }
                };
                if (client.onShowFileChooser(WebView.this, callback, new WebChromeClient.FileChooserParams())) {
                    return true;
                }
                // Not taken: offer it as a one-file request; its answer (null for none) goes back
                // to the page.
                ValueCallback<Uri> single = new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[] {value});
                    }
                };
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String acceptType = acceptTypes == null ? "" : TextUtils.join(",", acceptTypes);
                client.openFileChooser(single, acceptType, fileChooserParams.isCaptureEnabled() ? "*" : "");
                return true;
            }
        });
    }

    /**
     * Loads a page; a "javascript:" URL runs its script in the current page.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback == null ? null : new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                resultCallback.onReceiveValue(value);
            }
        });
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void clearHistory() {
        webView.clearHistory();
    }
}
