/*
 * Shadows android.hardware.Camera on top of Robolectric's ShadowCamera so CameraTest can focus and
 * shoot without hardware. The static fields let the test steer the focus outcome and reach the
 * camera used last.
 */
package com.valredex.collect;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera shadow as the device: focusing answers later on the main thread, and a
 * shot is a JPEG of the picture size set (left half red, right half blue).
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    /**
     * Read when the posted callback runs, not when autoFocus is called.
     */
    static boolean focuses = true;
    static Camera last;

    @RealObject
    private Camera real;

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        // Kept so tests can check this camera's preview state through shadowOf.
        last = real;
        // Posting makes the focus answer arrive only when the main looper idles, as an
        // asynchronous device would.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(focuses, real));
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The picture size the activity set decides the JPEG's size; for example, 800x600 gives an
        // 800x600 image.
        Camera.Size size = real.getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Collecting.bitmap(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        // Only the JPEG callback is called; shutter and raw are never used.
        jpeg.onPictureTaken(out.toByteArray(), real);
    }
}
