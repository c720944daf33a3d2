/*
 * Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk, not served): its WebSettings, a plain
 * wrapper over android.webkit.WebSettings. Only the members this app calls.
 */
package com.tencent.smtt.sdk;

/**
 * Settings of one {@link WebView}; each call hands on to the settings of the platform web view
 * inside it.
 */
public class WebSettings {

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setDefaultTextEncodingName(String encoding) {
        settings.setDefaultTextEncodingName(encoding);
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }
}
