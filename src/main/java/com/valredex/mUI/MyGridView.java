/*
 * A GridView that measures against a very large AT_MOST height, so it sizes itself to all of its
 * rows.
 */
package com.valredex.mUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted by 2 because a MeasureSpec keeps its mode in the top two bits.
		int height_spec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, height_spec);
	}
}
