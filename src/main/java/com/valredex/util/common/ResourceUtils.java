/*
 * Thin helpers that fetch strings, colours, dimensions and drawables from a context's resources by
 * id.
 */
package com.valredex.util.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Resource look-ups by id.
 */
public class ResourceUtils {

    private ResourceUtils() {}

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        // ContextCompat resolves the colour on old and new platform versions alike, using the
        // context's theme where the platform supports it.
        return ContextCompat.getColor(context, resId);
    }

    /**
     * The dimension in pixels, as Resources.getDimension gives it.
     */
    public static float getDimension(Context context, int resId) {
        // The value is scaled by the display metrics and not rounded, e.g. 10dp at density 2 gives
        // 20.0.
        return context.getResources().getDimension(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
