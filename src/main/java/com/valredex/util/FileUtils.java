/*
 * Reads a file's length and turns a byte count into short text with a unit, using the platform's
 * formatter.
 */
package com.valredex.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * File sizes.
 */
public class FileUtils {

    private FileUtils() {}

    /**
     * The size as short text with a unit, e.g. "1.2 MB".
     */
    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The file's length in bytes, 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        // File.length also gives 0 when an I/O error occurs while reading the size.
        return file.length();
    }
}
