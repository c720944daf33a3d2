/*
 * Formats and converts dates as text; parse failures fall back to the input rather than throwing,
 * and output uses the device's time zone and locale. The String form of convertIsoDate tries a
 * millisecond number first, then each ISO form in turn. A new SimpleDateFormat is made on every
 * call, so no formatter is shared between threads.
 */
package com.valredex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the device's time zone.
 */
public class DateUtils {

    /**
     * The ISO 8601 forms convertIsoDate(String, ..) reads, tried in this order.
     */
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private DateUtils() {}

    /**
     * The current time in milliseconds, as text: the signed stime request parameter.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String formatMillis(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatNow(String pattern) {
        return formatMillis(System.currentTimeMillis(), pattern);
    }

    /**
     * Reads src with inPattern and writes it with outPattern. Text that does not parse is
     * returned as it is, and null gives "".
     */
    public static String reformatDate(String src, String inPattern, String outPattern) {
        if (src == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(src);
            return new SimpleDateFormat(outPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return src;
        }
    }

    /**
     * A time in milliseconds, formatted: the same as formatMillis.
     */
    public static String convertIsoDate(long millis, String pattern) {
        return formatMillis(millis, pattern);
    }

    /**
     * An ISO 8601 date-time (with or without fraction and offset), or milliseconds as digits,
     * formatted with pattern. Text that does not parse is returned as it is, and null gives "".
     */
    public static String convertIsoDate(String iso, String pattern) {
        if (iso == null) {
            return "";
        }
        String text = iso.trim();
        // Nine or more digits are taken as milliseconds: "123456789" is formatted as a time, while
        // "12345678" goes on to the patterns, matches none and comes back unchanged.
        if (text.matches("\\d{9,}")) {
            return formatMillis(Long.parseLong(text), pattern);
        }
        // Longer forms must come first. parse reads only as much of the text as its pattern needs,
        // so "yyyy-MM-dd" tried first would accept a full date-time and drop its time.
        for (String isoPattern : ISO_PATTERNS) {
            // Locale.US keeps digits and separators fixed whatever the device locale, and
            // non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            SimpleDateFormat format = new SimpleDateFormat(isoPattern, Locale.US);
            format.setLenient(false);
            try {
                return formatMillis(format.parse(text).getTime(), pattern);
            } catch (ParseException e) {
                // try the next form
            }
        }
        // The input is returned untrimmed, exactly as given.
        return iso;
    }
}
