/*
 * Shows a bitmap with an editable cover bitmap drawn over it. setImageAndRects stores rectangles,
 * sets the image and builds the cover, which starts as a copy of the image with each rectangle
 * outlined in red and filled with DrawConfig.COLOR. Touch moves then draw on the cover with a pen
 * stroke or a clearing eraser line, depending on a tool's isPen and isEraser flags. onDraw paints
 * the cover over the image at the view origin, and the paint, path and cover canvas are shared by
 * all steps and created once the image is known.
 */
package com.valredex.mUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valredex.util.common.DrawConfig;

import java.util.ArrayList;

public class ImageTouchView extends ImageView {
    private Paint paint;

    private Path path;
    /**
     * 2 marks a single-finger gesture; 0 is set once a second pointer lifts.
     */
    int mode = 2;
    PointF lastPoint = new PointF();
    /**
     * Holds the image copy plus every rectangle and stroke, at the same pixel size as the source
     * bitmap.
     */
    public Bitmap coverBitmap = null;
    private Canvas coverCanvas = null;
    private ArrayList<Rect> rects;

    private Context context;

    public ImageTouchView(Context context) {
        super(context);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coverBitmap != null) {
            // Drawn at 0,0 in view pixels without the image matrix, so touch points land under the
            // finger, while the rectangles match the image only when it is shown unscaled at the
            // origin.
            canvas.drawBitmap(coverBitmap, 0, 0, null);
        }
    }


    /**
     * The rects are stored before the image because initTouchListener draws them straight away
     * into the new cover.
     */
    public void setImageAndRects(Bitmap bitmap, ArrayList<Rect> rects) {
        this.rects = rects;
        this.setImageBitmap(bitmap);
        initTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initTouchListener() {

        // Assumes a BitmapDrawable; with no drawable, the cover, paint and path stay unset.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable != null) {
            setCoverBitmap(drawable.getBitmap());
        }
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View paramView,
                                   MotionEvent event) {
                // Masking drops the pointer index bits so that secondary pointer events match
                // ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = 2;
                        lastPoint.set(event.getX(), event.getY());
                        path.moveTo(lastPoint.x, lastPoint.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float[] from = new float[]{lastPoint.x, lastPoint.y};
                        float[] to = new float[]{event.getX(), event.getY()};
                        DrawConfig.Tool tool = null;
                        if (tool.isPen) {
                            paint.reset();
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setAntiAlias(true);
                            paint.setDither(true);
                            paint.setColor(DrawConfig.COLOR);
                            paint.setStrokeWidth(DrawConfig.PEN_WIDTH);
                            // The control point equals the path's current end, so each segment is
                            // in effect a straight line to the new point.
                            path.quadTo(from[0], from[1], to[0],
                                    to[1]);
                            lastPoint.set(event.getX(), event.getY());
                            // Redraws the whole path since ACTION_DOWN on every move, not only the
                            // new segment.
                            coverCanvas.drawPath(path, paint);
                        } else if (tool.isEraser) {
                            paint.reset();
                            paint.setColor(Color.TRANSPARENT);
                            paint.setAntiAlias(true);
                            paint.setDither(true);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setAlpha(0);
                            // CLEAR makes the touched cover pixels fully transparent, which
                            // reveals the ImageView's own image below the cover copy.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            paint.setStrokeWidth(DrawConfig.ERASER_WIDTH);
                            lastPoint.set(event.getX(), event.getY());
                            coverCanvas
                                    .drawLine(from[0], from[1], to[0],
                                            to[1], paint);
                        }

                        // Changes to the cover only appear once invalidate leads to onDraw.
                        invalidate();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // After a second finger lifts, the path is not reset on this gesture's up;
                        // the next touch-down sets mode back to 2.
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mode == 2) {
                            path.reset();
                        }
                        break;
                }


                return true;
            }
        });

    }

    private void setCoverBitmap(Bitmap bitmap) {
        paint = new Paint();
        path = new Path();
        // A fresh mutable ARGB_8888 bitmap is needed because a Canvas can only draw into a mutable
        // bitmap.
        coverBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas();
        coverCanvas.setBitmap(coverBitmap);
        coverCanvas.drawBitmap(bitmap, 0, 0, null);
        drawRects();
    }

    private void drawRects() {
        if (rects != null && rects.size() != 0) {
            for (Rect rect : rects) {
                paint.reset();
                paint.setColor(Color.RED);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0f);
                coverCanvas.drawRect(rect, paint);

                paint.reset();
                // Inset 2px on each side so the fill stays inside the red outline; e.g. rect
                // 10,10,50,50 is filled at 12,12,48,48.
                Rect fillRect = new Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2);
                paint.setColor(DrawConfig.COLOR);
                paint.setStyle(Paint.Style.FILL);
                coverCanvas.drawRect(fillRect, paint);
            }
        }
    }


}
