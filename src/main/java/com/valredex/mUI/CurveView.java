/*
 * Draws one grey cubic Bézier stroke across the view. It starts 10dp in from the left at 60% of
 * the height and ends 10dp in from the right at 50%. onMeasure caches the spec sizes, and onDraw
 * reads them each frame to rebuild the path, so the curve follows the view's size.
 */
package com.valredex.mUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valredex.util.AppUtils;
import com.valredex.util.log.Logger;

public class CurveView extends View {
	private Paint paint = null;
	private Path path = null;
	private float strokeWidth;
	private Context context;
	private float measuredWidth;
	private float measuredHeight;

	public CurveView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}
	public CurveView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}
	/**
	 * Both constructors call this, so the path and the round-capped 2dp stroke paint exist before
	 * onDraw runs.
	 */
	private void initPaint() {
		path = new Path();
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		strokeWidth = AppUtils.dpToPx(context, 2.0f);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#8E8E93"));
		paint.setDither(true);
	}
	/**
	 * Takes pixels, not dp, and replaces the 2dp default before redrawing.
	 */
	public void setPaintWidth(int paintWidth){
		strokeWidth = paintWidth; 
		paint.setStrokeWidth(paintWidth);
		invalidate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Keeps the spec sizes, not the measured ones, and onDraw scales every curve point from
		// them.
		measuredWidth = widthSize;
		measuredHeight = heightSize;
		Logger.log("TEST", "widthSize:" + measuredWidth + "heightSize:" + measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The path is reused every frame, so it is reset first or old segments would pile up.
		path.reset();
		path.moveTo(AppUtils.dpToPx(context, 10f), (float)(measuredHeight*0.6));
		// The control points overshoot above and below the view to give an S shape; e.g. with
		// height 100 the curve starts at y=60, is pulled toward y=-10 and y=110, and ends at y=50.
		path.cubicTo((float)(measuredWidth*0.35), (float) (-(measuredHeight*0.1)),
				(float)(measuredWidth*0.65), (float)(measuredHeight*1.1),
				 measuredWidth - AppUtils.dpToPx(context, 10f), (float)(measuredHeight*0.5));
		canvas.drawPath(path, paint);

	}

}
