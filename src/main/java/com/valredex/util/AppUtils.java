/*
 * Static helpers with no state of their own: request field values (digest, language, device and
 * version), session and error text lookups backed by AppPrefs, input and keyboard handling,
 * network checks, and navigation to the web page and login screens. The language helpers build on
 * each other: getLanguage cuts down getLanguageTag, which prefers the saved choice over the system
 * locale. redirectToLogin is the only helper that changes saved state.
 */
package com.valredex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valredex.R;
import com.valredex.act.LoginAct;
import com.valredex.act.WebX5Act;
import com.valredex.bean.result.BaseResult;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * App-wide helpers: request parameters, session, error texts, input, network and navigation.
 */
public class AppUtils {

    /**
     * Request code of openWebPageForResult; WebX5Act answers it with result 100.
     */
    public static final int REQUEST_WEB_PAGE = 100;

    /**
     * Anchored at both ends: "13812345678" matches, while "+8613812345678" or a 10-digit number
     * does not.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    private AppUtils() {}

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits. Null is taken as "".
     */
    public static String digest(String text) {
        // So digest(null) and digest("") give the same hash.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff reads the byte as unsigned, so byte -1 prints "ff" rather than a
                // sign-extended value. %02x pads 10 to "0a", keeping exactly two digits per byte.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text to show for a failed result. 404 is ApiClient's mark for a transport error and 501
     * the presenters' mark for a reply that could not be read; any other status shows the
     * server's message, or the data error text when it sent none. Never null.
     */
    public static String getErrorText(Context context, BaseResult result) {
        // Checked first, so a transport error shows the network text even when a message is set.
        if (result.getStatus() == 404) {
            return context.getString(R.string.net_error);
        }
        // Example: status 500 with message "x" shows "x". Status 500 with a blank message, or
        // status 501 with any message, shows the data error text.
        if (result.getStatus() != 501 && StringUtils.isNotBlank(result.getErrorMessage())) {
            return result.getErrorMessage();
        }
        return context.getString(R.string.data_error);
    }

    /**
     * The saved language tag ("zh-CN", "en-US"), or the system locale's when none was saved.
     */
    public static String getLanguageTag() {
        String tag = AppPrefs.getLanguage();
        // A blank saved tag falls through to the system locale.
        if (StringUtils.isNotBlank(tag)) {
            return tag;
        }
        Locale locale = Locale.getDefault();
        // A locale without a country gives "en" rather than "en-".
        if (StringUtils.isBlank(locale.getCountry())) {
            return locale.getLanguage();
        }
        // Otherwise the language and country are joined, so zh and CN give "zh-CN".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * The bare language code of getLanguageTag ("zh", "en"): the signed hl request parameter.
     */
    public static String getLanguage() {
        String tag = getLanguageTag();
        int dash = tag.indexOf('-');
        // "en-US" has its dash at index 2 and gives "en"; a tag with no dash, such as "zh", is
        // returned whole.
        return dash < 0 ? tag : tag.substring(0, dash);
    }

    /**
     * The saved session id, "" when there is none.
     */
    public static String getSessionId() {
        return AppPrefs.getSid();
    }

    /**
     * The saved session id for the web view's cookie. It is stored plainly, so this is the same
     * value as getSessionId.
     */
    public static String decryptSavedValue() {
        return AppPrefs.getSid();
    }

    /**
     * The trimmed text of the field, "" when there is none.
     */
    public static String getText(EditText editText) {
        // A null field or null text gives "" rather than failing.
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. 3dp at density 2.75 is 8.25,
        // plus 0.5 is 8.75, giving 8; at density 1.5 it is 4.5, plus 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The request source sent with every management call.
     */
    public static String getAppType() {
        return "app";
    }

    public static String getClientType() {
        return "android";
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" when the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can be null when the manifest sets none; both that case and a missing
            // package give "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Makes the view focusable in touch mode and gives it the focus, taking it off the inputs.
     */
    public static void focusView(View view) {
        view.setFocusable(true);
        // Focusable in touch mode must be set before requestFocus, which otherwise refuses while
        // the screen is in touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the window's decor view supplies the token, so the keyboard can
        // still be dismissed.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_PATTERN.matcher(text).matches();
    }

    /**
     * Hides the middle four digits, e.g. 13812345678 gives 138****5678. Text shorter than 11
     * characters is returned as it is.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            // Null is returned as null.
            return phone;
        }
        // Everything from index 7 onward stays, so a longer text keeps its extra tail:
        // "123456789012" gives "123****89012".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only Wi-Fi counts; a connected mobile network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, and both checks read that
        // as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Opens the page in WebX5Act; showBar 1 shows its title bar, 0 hides it.
     */
    public static void openWebPage(Context context, String url, String title, int showBar) {
        context.startActivity(createWebIntent(context, url, title, showBar));
    }

    /**
     * As openWebPage, for a result on request code 100.
     */
    public static void openWebPageForResult(Activity activity, String url, String title, int showBar) {
        // The caller's onActivityResult sees REQUEST_WEB_PAGE as the request code.
        activity.startActivityForResult(createWebIntent(activity, url, title, showBar), REQUEST_WEB_PAGE);
    }

    private static Intent createWebIntent(Context context, String url, String title, int showBar) {
        // The extras are keyed by WebX5Act's own constants, so both sides agree on the names.
        Intent intent = new Intent(context, WebX5Act.class);
        intent.putExtra(WebX5Act.EXTRA_WEB_URL, url);
        intent.putExtra(WebX5Act.EXTRA_WEB_TITLE, title);
        intent.putExtra(WebX5Act.EXTRA_SHOW_BAR, showBar);
        return intent;
    }

    /**
     * Ends the session (the account stays for the login prefill), opens LoginAct in a new, cleared
     * task and finishes the caller.
     */
    public static void redirectToLogin(Activity activity) {
        // The session is cleared before LoginAct starts, so the new screen already finds no sid.
        AppPrefs.clearSession();
        Intent intent = new Intent(activity, LoginAct.class);
        // NEW_TASK with CLEAR_TASK removes every screen of the old session, so back cannot return
        // to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
