/*
 * Stores the login session, the account used to prefill login, and the upload and language
 * settings. Every call reopens the one preferences file by name from the application context, so
 * callers need no context of their own. saveUserData and clearSession write the session keys
 * together, and the getters read them back.
 */
package com.valredex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valredex.MyApplication;
import com.valredex.bean.User;
import com.valredex.bean.UserData;

/**
 * The saved session, account and settings, kept in one SharedPreferences file through the
 * application context. String getters give "" for a value never saved, never null.
 */
public class AppPrefs {

    /**
     * Changing this name would point every getter at a new, empty file, so all saved values would
     * read as their defaults.
     */
    private static final String PREFS_NAME = "valredex_prefs";

    private static final String KEY_SID = "sid";
    private static final String KEY_STOKEN = "stoken";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ACCOUNT = "user_account";
    private static final String KEY_WIFI = "wifi_only";
    private static final String KEY_LANGUAGE = "language";

    private AppPrefs() {}

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The "" default applies to every String key in this class.
     */
    private static String getString(String key) {
        return prefs().getString(key, "");
    }

    /**
     * Saves the session (sid, stoken) and, when userInfo is present, the user id and a display
     * name: the real name, else the nick name, else the mobile. Without userInfo the user id and
     * name are removed, so they never belong to an earlier session.
     */
    public static void saveUserData(UserData data) {
        // sid and stoken are written on every save, whether or not userInfo is present.
        SharedPreferences.Editor editor = prefs().edit()
                .putString(KEY_SID, data.getSid())
                .putString(KEY_STOKEN, data.getStoken());
        User user = data.getUserInfo();
        if (user != null) {
            String name = user.getRealName();
            // A user with no real name and the nick name "abc" is saved as "abc"; with neither
            // name, the mobile is used.
            if (StringUtils.isBlank(name)) {
                name = user.getNickName();
            }
            if (StringUtils.isBlank(name)) {
                name = user.getMobile();
            }
            editor.putString(KEY_USER_ID, user.getId())
                    .putString(KEY_USER_NAME, name);
        } else {
            editor.remove(KEY_USER_ID).remove(KEY_USER_NAME);
        }
        // All edits go in as one batch: memory is updated at once and the disk in the background.
        editor.apply();
    }

    /**
     * Ends the session: removes sid, stoken, user id and name. The account (the login prefill),
     * the Wi-Fi choice and the language stay.
     */
    public static void clearSession() {
        prefs().edit()
                .remove(KEY_SID)
                .remove(KEY_STOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_NAME)
                .apply();
    }

    /**
     * The session id; the same value as AppUtils.getSessionId.
     */
    public static String getSid() {
        return getString(KEY_SID);
    }

    public static String getStoken() {
        return getString(KEY_STOKEN);
    }

    /**
     * The same value as getStoken: the key the request signature is made with.
     */
    public static String getToken() {
        return getStoken();
    }

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static String getUserName() {
        return getString(KEY_USER_NAME);
    }

    public static void setUserAccount(String account) {
        // The account survives clearSession; only a new call replaces it.
        prefs().edit().putString(KEY_USER_ACCOUNT, account).apply();
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    /**
     * Upload on Wi-Fi only. On until the user turns it off in the settings.
     */
    public static void setWifi(boolean wifiOnly) {
        prefs().edit().putBoolean(KEY_WIFI, wifiOnly).apply();
    }

    public static boolean isWifi() {
        // true is the default when the key was never written.
        return prefs().getBoolean(KEY_WIFI, true);
    }

    /**
     * A language tag such as "zh-CN" or "en-US". Written at once (commit), because SettingAct
     * kills the process right after this call.
     */
    public static void setLanguage(String language) {
        // commit blocks until the value is on disk, unlike the apply calls elsewhere in this
        // class.
        prefs().edit().putString(KEY_LANGUAGE, language).commit();
    }

    /**
     * The saved language tag, or "" when none was chosen.
     */
    public static String getLanguage() {
        return getString(KEY_LANGUAGE);
    }
}
