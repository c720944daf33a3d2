/*
 * Stand-in for PhotoDraweeView (me.relex.photodraweeview, not served): a Fresco SimpleDraweeView
 * that shows its photo fitted to the view, zooms it with a pinch, moves it with a drag while
 * zoomed, and reports taps on the photo. Only the members this app calls.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A zoomable photo. The caller sets the controller as on any drawee view and passes the loaded
 * image's size to {@link #update(int, int)}.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    /** Zoom and pan, applied on top of the fitted photo. */
    private final Matrix zoomMatrix = new Matrix();
    /** Where the fitted photo lies in the view, before zooming; empty until the size is known. */
    private final RectF photoRect = new RectF();
    private int imageWidth;
    private int imageHeight;
    private OnPhotoTapListener photoTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Double taps do nothing here, and a drag stops when the finger lifts; the library zooms
        // in steps on a double tap and lets the photo fling.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapPhoto(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= 1f) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                keepPhotoInView();
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Keep the zoom between the fitted size and MAX_SCALE times it.
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepPhotoInView();
                invalidate();
                return true;
            }
        });
    }

    /**
     * The photo now shown is imageWidth x imageHeight pixels: fit it to the view, unzoomed.
     */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        zoomMatrix.reset();
        updatePhotoRect();
        invalidate();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomMatrix.reset();
        updatePhotoRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, or during a pinch, drags move the photo rather than a pager around it.
        ViewParent parent = getParent();
        if (parent != null) {
            // The parent is kept from taking the drag whenever the photo is zoomed; the library
            // hands the drag back once the photo's edge is reached, so a pager can still turn
            // while zoomed.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updatePhotoRect() {
        photoRect.setEmpty();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float fit = Math.min((float) width / imageWidth, (float) height / imageHeight);
        float photoWidth = imageWidth * fit;
        float photoHeight = imageHeight * fit;
        float left = getPaddingLeft() + (width - photoWidth) / 2f;
        float top = getPaddingTop() + (height - photoHeight) / 2f;
        photoRect.set(left, top, left + photoWidth, top + photoHeight);
    }

    /**
     * Centers the zoomed photo on an axis where it is smaller than the view, and elsewhere leaves
     * no gap between its edge and the view's.
     */
    private void keepPhotoInView() {
        RectF shown = new RectF(photoRect);
        zoomMatrix.mapRect(shown);
        zoomMatrix.postTranslate(correction(shown.left, shown.right, getWidth()),
                correction(shown.top, shown.bottom, getHeight()));
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }

    private boolean tapPhoto(float x, float y) {
        if (photoTapListener == null || photoRect.isEmpty()) {
            return false;
        }
        Matrix inverse = new Matrix();
        zoomMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        if (!photoRect.contains(point[0], point[1])) {
            return false;
        }
        photoTapListener.onPhotoTap(this, (point[0] - photoRect.left) / photoRect.width(),
                (point[1] - photoRect.top) / photoRect.height());
        return true;
    }
}
