/*
 * Keeps the pattern as an ordered list of point numbers, which touch handling and drawing share. A
 * down clears it and may take a first point, moves add the points the finger comes near, and
 * lifting reports the list if any point was hit. cell and radius come from onSizeChanged, so hit
 * tests and drawing agree. error only changes colours, and the next down resets it through
 * clearPattern.
 */
package com.valredex.mUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valredex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of points to draw an unlock pattern on (GestureSetAct, GestureVerifyAct). The points
 * are numbered 1 to 9, row by row; lifting the finger hands the touched points, in order, to the
 * listener as a string such as "1235".
 */
public class GestureLockView extends View {

    public interface OnPatternListener {
        void onPatternDone(String pattern);
    }

    private final List<Integer> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean error;
    /**
     * Where the loose line from the last point ends: the finger while drawing, or that point's own
     * centre after lifting, so no tail is left.
     */
    private float touchX, touchY;
    /**
     * cell is a third of the side and radius a fifth of a cell, so a 900 px view gives 300 and 60.
     */
    private float cell, radius;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Removes the drawn pattern. */
    public void clearPattern() {
        selected.clear();
        error = false;
        invalidate();
    }

    /** Shows the drawn pattern in red until the next touch. */
    public void showError() {
        error = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is a square at the smaller given side. An unspecified height, as inside a
        // scroll view, sets no real limit, so the width alone decides.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cell = Math.min(w, h) / 3f;
        radius = cell / 5f;
    }

    private float centerX(int point) {
        // For point 5 the column is (5-1)%3 = 1 and the row is (5-1)/3 = 1, so the centre is at
        // 1.5 cells on both axes.
        return cell * ((point - 1) % 3) + cell / 2;
    }

    private float centerY(int point) {
        return cell * ((point - 1) / 3) + cell / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a new pattern and drops the red error state.
                clearPattern();
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                if (!selected.isEmpty()) {
                    StringBuilder pattern = new StringBuilder();
                    for (int point : selected) {
                        pattern.append(point);
                    }
                    touchX = centerX(selected.get(selected.size() - 1));
                    touchY = centerY(selected.get(selected.size() - 1));
                    if (listener != null) {
                        listener.onPatternDone(pattern.toString());
                    }
                }
                break;
        }
        // Redraws on every event so the loose line follows the finger. Returning true keeps the
        // move and up events coming after the down.
        invalidate();
        return true;
    }

    /** Adds the point under (x, y), if any and not yet taken. */
    private void addPointAt(float x, float y) {
        for (int point = 1; point <= 9; point++) {
            float dx = x - centerX(point);
            float dy = y - centerY(point);
            // 2.25 is 1.5 squared, so the hit circle is 1.5 radii: with a radius of 60, within 90
            // px. Each point joins once, and only points the finger comes near are added, so a
            // fast move can skip one in between.
            if (dx * dx + dy * dy <= radius * radius * 2.25f && !selected.contains(point)) {
                selected.add(point);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int normal = getResources().getColor(R.color.gesture_point_normal);
        // Selected points and lines take the error colour after showError and the selected colour
        // otherwise.
        int active = getResources().getColor(error ? R.color.gesture_point_error : R.color.gesture_point_selected);
        paint.setStrokeWidth(radius / 4);
        for (int point = 1; point <= 9; point++) {
            boolean on = selected.contains(point);
            paint.setColor(on ? active : normal);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(point), centerY(point), radius, paint);
            paint.setStyle(Paint.Style.FILL);
            // The inner dot is radius/2.5 when selected and radius/5 otherwise, which is 24 and 12
            // px for a radius of 60.
            canvas.drawCircle(centerX(point), centerY(point), radius / (on ? 2.5f : 5f), paint);
        }
        paint.setColor(active);
        // Lines join the points in the order they were touched, not in number order.
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
