/*
 * Builds the absolute path of the app's image folder from the application context, preferring the
 * app's external storage.
 */
package com.valredex.util;

import android.content.Context;

import com.valredex.MyApplication;

import java.io.File;

/**
 * Where the app keeps its images.
 */
public class CacheDirManager {

    private static final String IMAGE_DIR = "images";

    private CacheDirManager() {}

    /**
     * The image folder under the app's external files folder (its internal one when there is no
     * external storage), ending with a separator. Callers create it.
     */
    public static String getImageDir() {
        Context context = MyApplication.getAppContext();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is not available, hence the
        // fall-back to the internal files folder.
        if (base == null) {
            base = context.getFilesDir();
        }
        // The trailing separator lets callers append a file name directly.
        return new File(base, IMAGE_DIR).getAbsolutePath() + File.separator;
    }
}
