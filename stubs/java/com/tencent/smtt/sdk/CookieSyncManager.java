/*
 * Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk, not served): its CookieSyncManager,
 * whose sync() writes android.webkit.CookieManager's cookies to storage. Only the members this app
 * calls.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Writes the cookies of {@link CookieManager} to persistent storage on {@link #sync()}.
 */
public class CookieSyncManager {

    private static CookieSyncManager instance;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    /**
     * The instance made by {@link #createInstance(Context)}.
     */
    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager.createInstance() needs to be called first");
        }
        return instance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
