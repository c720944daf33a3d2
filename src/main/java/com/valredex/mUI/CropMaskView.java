/*
 * Draws a box or a handle square that fills its own bounds, with the style fixed at construction
 * for the life of the view. The rect is only held here for the group. Drawing uses the view's
 * width and height, never maskRect itself, so a rect change shows only after relayout, while
 * setStrokeWidth redraws at once.
 */
package com.valredex.mUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * One child of MaskViewGroup, laid out at its mask rect: a privacy mask (an outlined box) or one
 * of the corner handles that resize the selected mask (a filled square). minSize, the smallest
 * side a handle lets a mask shrink to, is applied by the screen that moves the handle.
 */
public class CropMaskView extends View {

    private Rect maskRect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean isHandle;

    public CropMaskView(Context context, Rect rect, int strokeWidth, int color, boolean isHandle, int minSize) {
        super(context);
        this.maskRect = rect;
        this.isHandle = isHandle;
        paint.setColor(color);
        paint.setStyle(isHandle ? Paint.Style.FILL : Paint.Style.STROKE);
        // The fill style ignores the stroke width, so the width only matters for masks.
        paint.setStrokeWidth(strokeWidth);
    }

    /** Takes effect at the group's next layout. */
    public void setMaskRect(Rect rect) {
        this.maskRect = rect;
    }

    public Rect getMaskRect() {
        return maskRect;
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isHandle) {
            // a small square in the middle of the touch area
            int w = getWidth() / 3;
            int h = getHeight() / 3;
            canvas.drawRect(w, h, getWidth() - w, getHeight() - h, paint);
        } else {
            // the stroke is centred on the edge, so it is inset by half its width to stay inside
            float half = paint.getStrokeWidth() / 2;
            // With width 4 the box spans 2 to width-2, so the whole 4-pixel line lies within the
            // view and none of it is clipped.
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        }
    }
}
