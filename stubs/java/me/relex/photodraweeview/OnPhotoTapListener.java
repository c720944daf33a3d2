/*
 * Stand-in for PhotoDraweeView (me.relex.photodraweeview, not served): its OnPhotoTapListener.
 * Only the members this app calls.
 */
package me.relex.photodraweeview;

import android.view.View;

/**
 * Told of a tap on the photo of a {@link PhotoDraweeView}.
 */
public interface OnPhotoTapListener {

    /**
     * @param x where the tap fell, as a fraction (0..1) of the photo's width
     * @param y where the tap fell, as a fraction (0..1) of the photo's height
     */
    void onPhotoTap(View view, float x, float y);
}
