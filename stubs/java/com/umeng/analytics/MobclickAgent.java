/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics): an analytics reporting service that
 * cannot be reached from here, so nothing is reported. Only the members this app calls.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Usage reporting: each call would report a screen event; here each does nothing.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
