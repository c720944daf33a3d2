/*
 * Draws its image inside a rounded rectangle with an optional border, using the ivp_* attributes
 * read once in the constructor. MODE_CIRCLE only squares the area to the shorter side, and the
 * roundness comes from the corner radius. MODE_DEFAULT, or a drawable that yields no bitmap, falls
 * back to plain ImageView drawing. onDraw caches a clamped BitmapShader per bitmap and stretches
 * the bitmap over the area inside the border, ignoring scaleType. The border is stroked first,
 * then the canvas shifts by the border width and the image is filled as a smaller rounded
 * rectangle.
 */
package com.valredex.mUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valredex.R;

public class ImageViewPlus extends ImageView {
    /**
     * Compared against the int read from ivp_shape.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_CIRCLE = 1;
    public static final int MODE_ROUNDED = 2;
    private static final int DEFAULT_SHAPE = 0;
    private static final int DEFAULT_BORDER_COLOR = 0;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_CORNER_RADIUS = 0;
    private int cornerRadius;
    private int borderWidth;
    private int borderColor;
    private int shape;
    /**
     * The bitmap the cached shader was built from; a different bitmap forces a new shader.
     */
    private Bitmap lastBitmap;
    private BitmapShader shader;
    private Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF borderRect = new RectF();
    private RectF imageRect = new RectF();
    private Matrix shaderMatrix = new Matrix();

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewPlus);
        shape = a.getInt(R.styleable.ImageViewPlus_ivp_shape, DEFAULT_SHAPE);
        borderColor = a.getColor(R.styleable.ImageViewPlus_ivp_borderColor, DEFAULT_BORDER_COLOR);
        borderWidth = a.getDimensionPixelSize(R.styleable.ImageViewPlus_ivp_borderWidth, dpToPx(DEFAULT_BORDER_WIDTH));
        cornerRadius = a.getDimensionPixelSize(R.styleable.ImageViewPlus_ivp_cornerRadius, dpToPx(DEFAULT_CORNER_RADIUS));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        if(bitmap==null || shape == MODE_DEFAULT) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int shortSide = Math.min(width, height);
        // Circle mode draws into a square at the top-left; e.g. a 200x120 view uses 120x120.
        float canvasWidth = shape == MODE_CIRCLE ? shortSide : width;
        float canvasHeight = shape == MODE_CIRCLE ? shortSide : height;
        // A stroke is centred on its path, so insetting the border rect by half its width keeps
        // the whole stroke inside the area.
        float offset = borderWidth / 2.0f;
        float borderTotal = borderWidth * 2.0f;

        if (shader == null || !bitmap.equals(lastBitmap)) {
            lastBitmap = bitmap;
            shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        if (shader != null) {
            // Stretches the bitmap to the inner area on each axis separately; e.g. a 100x50 bitmap
            // in a 120x120 area with a 10px border scales by 1.0 and 2.0.
            shaderMatrix.setScale((canvasWidth- borderTotal) / bitmap.getWidth(), (canvasHeight -borderTotal) / bitmap.getHeight());

            shader.setLocalMatrix(shaderMatrix);
        }
        imagePaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // A zero stroke width would draw a one-pixel hairline, so the border is made transparent.
        borderPaint.setColor(borderWidth > 0 ? borderColor : Color.TRANSPARENT);
        borderRect.set(offset,
                offset,
                canvasWidth - offset,
                canvasHeight - offset);
        imageRect.set(0, 0,
                canvasWidth - borderTotal,
                canvasHeight - borderTotal);
        // The radii shrink with the insets so the corners stay concentric; e.g. radius 20 and
        // border 4 give 18 for the border and 16 for the image, and negative results clamp to 0.
        float radius = cornerRadius - offset > 0 ? cornerRadius - offset : 0;
        float imageRadius = cornerRadius - borderWidth > 0 ? cornerRadius -
                borderWidth :
                0;
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        // The image rect was built at 0,0, so this shift puts it inside the border, and the
        // shader, in the same local space, moves with it.
        canvas.translate(borderWidth, borderWidth);
        canvas.drawRoundRect(imageRect, imageRadius, imageRadius,
                imagePaint);
    }

    /**
     * Rounds to the nearest pixel.
     */
    private int dpToPx(int dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    /**
     * Returns null for any drawable other than a BitmapDrawable or ColorDrawable, which makes
     * onDraw fall back to default drawing.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            //生成一个以此图像ColorDrawable配置的bitmap
            Rect bounds = drawable.getBounds();
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;
            int color=((ColorDrawable) drawable).getColor();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color),Color.green(color),Color.blue(color));
        }
        return bitmap;
    }
}
