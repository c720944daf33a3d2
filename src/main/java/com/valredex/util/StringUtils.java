/*
 * Null-tolerant tests for empty and blank strings.
 */
package com.valredex.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    private StringUtils() {}

    /**
     * True for null, "" and whitespace-only text.
     */
    public static boolean isBlank(String str) {
        // trim removes every character up to U+0020, so "  \t " counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True for null and "" only; whitespace counts as content.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String nullToEmpty(String str) {
        // Returns the same instance for non-null input.
        return str == null ? "" : str;
    }
}
