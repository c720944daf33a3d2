/*
 * Keeps strokes as paths in the photo's pixels: each touch is mapped through the inverse of the
 * fit matrix. The same stroke list can therefore be drawn scaled on screen and at full size in
 * getResultBitmap. onSizeChanged sets matrix, inverse and scale before touches can be mapped.
 * drawContent is shared by the screen and the export, so they match, and masks are drawn last so
 * no stroke covers them.
 */
package com.valredex.mUI.graffiti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.valredex.util.common.DrawConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo fitted into the view, with its privacy masks filled in, and lets the finger draw
 * over it with the pen or wipe the drawing off with the eraser (which paints the photo back).
 * Strokes and masks are kept in the photo's own pixels, so the result is drawn at full size.
 */
public class GraffitiView extends View {

    public enum Pen {
        HAND,
        ERASER
    }

    private final Bitmap originBitmap;
    /** The masks, in the photo's pixels; may be null. */
    private final ArrayList<Rect> frameList;
    /**
     * Every stroke in drawing order; later strokes cover earlier ones, which is how eraser strokes
     * hide pen strokes.
     */
    private final List<GraffitiStroke> strokes = new ArrayList<>();
    private Pen pen = Pen.HAND;
    /** The stroke width on screen, in px. */
    private int paintSize;

    /** Photo to view: scale, then offset. */
    private final Matrix matrix = new Matrix();
    /**
     * Maps view pixels to photo pixels for touches; it is rebuilt with matrix on every size
     * change.
     */
    private final Matrix inverse = new Matrix();
    /**
     * Screen pixels per photo pixel.
     */
    private float scale = 1f;
    /**
     * The stroke being drawn, null between touches, so a move without a down adds nothing.
     */
    private GraffitiStroke current;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();

    public GraffitiView(Context context, Bitmap bitmap, int paintSize, ArrayList<Rect> frameList) {
        super(context);
        this.originBitmap = bitmap;
        this.paintSize = paintSize;
        this.frameList = frameList;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPen(Pen pen) {
        this.pen = pen;
    }

    /**
     * Only strokes started after this call use the new size, because each stroke keeps the width
     * it was created with.
     */
    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
    }

    /** The photo as it was given, without masks or drawing. */
    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    /** The photo at full size with the drawing and the filled masks on it. */
    public Bitmap getResultBitmap() {
        // Draws on a mutable ARGB_8888 copy, so originBitmap stays unchanged and each call returns
        // a new bitmap.
        Bitmap result = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawContent(new Canvas(result));
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fit the whole photo into the view, centred
        scale = Math.min((float) w / originBitmap.getWidth(), (float) h / originBitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - originBitmap.getWidth() * scale) / 2, (h - originBitmap.getHeight() * scale) / 2);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // From here on coordinates are the photo's pixels, which is why drawContent also serves
        // the full-size export.
        canvas.concat(matrix);
        canvas.drawBitmap(originBitmap, 0, 0, bitmapPaint);
        drawContent(canvas);
        canvas.restore();
    }

    /** Strokes in order, then the masks over them, on a canvas in the photo's pixels. */
    private void drawContent(Canvas canvas) {
        for (GraffitiStroke stroke : strokes) {
            // Reset first so no shader from the previous stroke carries into this one before
            // applyTo sets its paint.
            strokePaint.setShader(null);
            strokePaint.setStrokeWidth(stroke.width);
            stroke.color.applyTo(strokePaint);
            canvas.drawPath(stroke.getPath(), strokePaint);
        }
        if (frameList != null) {
            for (Rect rect : frameList) {
                // A fill and then a 2 px red outline in photo pixels, so at scale 0.27 the outline
                // is about half a pixel on screen.
                maskPaint.setStyle(Paint.Style.FILL);
                maskPaint.setColor(DrawConfig.COLOR);
                canvas.drawRect(rect, maskPaint);
                maskPaint.setStyle(Paint.Style.STROKE);
                maskPaint.setStrokeWidth(2f);
                maskPaint.setColor(Color.RED);
                canvas.drawRect(rect, maskPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        // With the example above, the touch (540, 960) becomes (540/0.27, (960-555)/0.27) = (2000,
        // 1500), the photo's centre.
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(point[0], point[1]);
                // the eraser paints the photo itself back over the drawing
                GraffitiColor color = pen == Pen.ERASER ? new GraffitiColor(originBitmap) : new GraffitiColor(DrawConfig.COLOR);
                // Dividing by scale keeps the on-screen width: paintSize 20 at scale 0.27 is about
                // 74 photo pixels.
                current = GraffitiStroke.create(pen, paintSize / scale, color, path,
                        originBitmap.getWidth(), originBitmap.getHeight());
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.getPath().lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the stroke; its path stays in strokes, and the next down starts a new one.
                current = null;
                break;
        }
        invalidate();
        return true;
    }
}
