/*
 * Splits a cookie header string into name=value pairs and shared attributes, then stores each pair
 * separately in the X5 CookieManager with all the attributes appended. Pairs and attributes are
 * told apart only by the name before '='.
 */
package com.valredex.util;

import android.content.Context;

import com.tencent.smtt.sdk.CookieManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Cookies for the X5 web view.
 */
public class CookieUtils {

    private CookieUtils() {}

    /**
     * Sets the cookies in a header-like string for url. The string may hold several name=value
     * pairs and the attributes domain, path, expires, max-age, secure and httponly, all split by
     * ';' (e.g. "a=1;hl=en;domain=x.example;path=/"). Each pair is set as its own cookie with
     * every attribute, so none is taken for an attribute of the first and lost.
     */
    public static void setCookie(Context context, String url, String cookie) {
        List<String> pairs = new ArrayList<String>();
        StringBuilder attributes = new StringBuilder();
        for (String part : cookie.split(";")) {
            String item = part.trim();
            if (item.length() == 0) {
                continue;
            }
            int eq = item.indexOf('=');
            // Attribute names are matched without regard to case, so "Path=/" counts as an
            // attribute. An item without '=' that is no attribute name is kept as a pair.
            String name = (eq < 0 ? item : item.substring(0, eq)).trim().toLowerCase();
            if (name.equals("domain") || name.equals("path") || name.equals("expires")
                    || name.equals("max-age") || name.equals("secure") || name.equals("httponly")) {
                // Attributes keep their original text and order, each led by ';'.
                attributes.append(";").append(item);
            } else {
                pairs.add(item);
            }
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String pair : pairs) {
            // Traced on the example, the calls are setCookie(url, "a=1;domain=x.example;path=/")
            // and setCookie(url, "hl=en;domain=x.example;path=/"). A string holding only
            // attributes sets nothing. The cookie string must not be null.
            cookieManager.setCookie(url, pair + attributes);
        }
    }
}
