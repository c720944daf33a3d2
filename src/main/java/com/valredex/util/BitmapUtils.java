/*
 * Turns image data into bitmaps and upright previews. decodeBitmap reads base64 text, decodeFile
 * samples a file down in two passes, and getDegree with rotateBitmap turn a photo to match its
 * EXIF orientation. For a photo file the usual order is decodeFile, then getDegree on the same
 * path, then rotateBitmap with that degree. No state is kept between calls.
 */
package com.valredex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.IOException;

/**
 * Bitmap decoding and rotation.
 */
public class BitmapUtils {

    /**
     * decodeFile scales down until neither side exceeds this many pixels.
     */
    private static final int MAX_PREVIEW_SIDE = 1280;

    private BitmapUtils() {}

    /**
     * Decodes a base64 image, with or without a "data:image/...;base64," prefix. Null when the
     * bytes are no image; bad base64 throws IllegalArgumentException.
     */
    public static Bitmap decodeBitmap(String base64) {
        String data = base64;
        // Everything up to and including the first "base64," is dropped and only the part after it
        // is decoded; text without the marker is decoded whole.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Decodes the file for a preview, sampled down by powers of two to at most 1280 px a side.
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, so no pixel memory is used while the
        // sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: 4000 x 3000 gives 4000/2 = 2000, still over 1280, then 4000/4 = 1000 and 3000/4
        // = 750, so inSampleSize is 4 and the preview is about 1000 x 750. When the size cannot be
        // read, the loop leaves the sample size at 1.
        while (options.outWidth / sampleSize > MAX_PREVIEW_SIDE || options.outHeight / sampleSize > MAX_PREVIEW_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The rotation the file's EXIF orientation asks for: 0, 90, 180 or 270. 0 when it cannot be
     * read.
     */
    public static int getDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Any failure to open or read the file is treated as needing no rotation.
            return 0;
        }
    }

    /**
     * A copy turned clockwise by degree; 0 returns the bitmap itself.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For 90 and 270 the width and height swap, e.g. 1000 x 750 becomes 750 x 1000; the source
        // bitmap is left as it is and stays with the caller.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
