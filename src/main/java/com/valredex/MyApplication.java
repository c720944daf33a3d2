/*
 * Runs once per process before any activity starts. It stores the application context for static
 * callers and starts Fresco. If a language was saved, it then overrides the locale in the
 * resources, so screens created afterwards load their strings in that language.
 */
package com.valredex;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;

import java.util.Locale;

/**
 * Keeps the application context for the static helpers, starts Fresco and applies the saved
 * language, so a restart after the language setting changes shows the new one.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getAppContext returns null before the Application has started.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Fresco.initialize(this);

        String language = AppPrefs.getLanguage();
        // A blank or unset language leaves the system locale in place.
        if (StringUtils.isNotBlank(language)) {
            Configuration config = getResources().getConfiguration();
            config.setLocale(Locale.forLanguageTag(language));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
