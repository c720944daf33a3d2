/*
 * Base for list adapters that mark one row by its position; setting that position redraws every
 * row through notifyDataSetChanged.
 */
package com.valredex.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CheckableBaseAdapter extends BaseAdapter {

	public int selectedPosition = 0;

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public class ItemViewHolder {
		public TextView nameText;
		public ImageView checkImg;
	}

}
