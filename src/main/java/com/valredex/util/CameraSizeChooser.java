/*
 * Chooses from a camera's supported sizes the one whose shape best matches a target area,
 * preferring larger sizes among near ties.
 */
package com.valredex.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks a camera preview or picture size for a target width and height.
 */
public class CameraSizeChooser {

    private CameraSizeChooser() {}

    /**
     * The size whose aspect ratio is closest to width:height, the largest of those that are
     * equally close. Camera sizes are landscape, so with portrait true the target is compared with
     * width and height swapped. The list must not be empty.
     */
    public static Camera.Size chooseCameraSize(boolean portrait, int width, int height, List<Camera.Size> sizes) {
        // Example: portrait with a 1080 x 1920 target gives 1920/1080 ≈ 1.78, which matches
        // landscape sizes such as 1920 x 1080 exactly.
        float target = portrait ? (float) height / width : (float) width / height;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            // Differences within 0.01 of the best count as equal, and then the larger area wins.
            // bestDiff keeps the smallest difference seen, so a run of ties cannot drift the bar
            // upward. An empty list returns null.
            if (best == null || diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
