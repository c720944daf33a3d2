/*
 * Holds app-wide drawing settings in mutable static fields, so a change made by one screen is seen
 * by every other.
 */
package com.valredex.util.common;

import android.graphics.Color;

/**
 * Paint settings for drawing on an image.
 */
public class DrawConfig {

    /** The pen's colour, also the fill of the masking rectangles. */
    public static int COLOR = Color.BLACK;
    /** Stroke widths in pixels. */
    public static float PEN_WIDTH = 20f;
    public static float ERASER_WIDTH = 40f;

    private DrawConfig() {}

    /**
     * The tool in use: the pen or the eraser.
     */
    public static class Tool {
        /**
         * Both flags start false, so a new Tool has neither tool chosen.
         */
        public boolean isPen;
        public boolean isEraser;
    }
}
