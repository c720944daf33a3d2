/*
 * Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk, not served): its CookieManager, handing
 * on to android.webkit.CookieManager, the cookie store of the stand-in WebView. Only the members
 * this app calls.
 */
package com.tencent.smtt.sdk;

/**
 * The cookies that web views send.
 */
public class CookieManager {

    private static CookieManager instance;

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
    }

    /**
     * Sets one cookie ("name=value" with optional attributes) for the URL.
     */
    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }
}
