/*
 * Places each child at the rectangle it reports from getMaskRect, used as given and relative to
 * this group, rather than at the group's own bounds. Every child must be a CropMaskView or the
 * cast throws.
 */
package com.valredex.mUI;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MaskViewGroup extends ViewGroup {

	Context context;

	public MaskViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MaskViewGroup(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 为当前添加的view（铲子）对应每个锯齿的位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount(); // 铲子的个数
		for (int i = 0; i < count; i++) {
			CropMaskView childView = (CropMaskView) getChildAt(i);
			if (childView != null) {
				Rect mRect = childView.getMaskRect(); // 获取对应锯齿的坐标
				childView.layout(mRect.left, mRect.top, mRect.right,
						mRect.bottom); // 为每个铲子设定位置
			}

		}
	}

}
