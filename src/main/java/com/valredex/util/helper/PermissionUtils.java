/*
 * Checks runtime permissions against the application context without asking the user.
 */
package com.valredex.util.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.valredex.MyApplication;

/**
 * Permission checks. They only check and never ask.
 */
public class PermissionUtils {

    private PermissionUtils() {}

    public static boolean hasCameraPermission() {
        // Uses the application context, so it can be called without an activity.
        return ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
