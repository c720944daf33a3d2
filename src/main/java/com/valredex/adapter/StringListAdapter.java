/*
 * Shows plain strings in the role-item layout and hides its check image, so rows carry text only.
 */
package com.valredex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;

	public StringListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	public String getEntry(int position) {
		// Entries come straight from the list passed in; positions must be below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringItemViewHolder holder;
		if (convertView == null) {
			holder = new StringItemViewHolder();
			// Borrows layout_choose_role_item and its role_tv_name and role_img_select ids, so
			// changes to that layout affect this list too.
			convertView = View.inflate(context, R.layout.layout_choose_role_item, null);
			holder.nameText = convertView.findViewById(R.id.role_tv_name);
			holder.checkImg = convertView.findViewById(R.id.role_img_select);
			convertView.setTag(holder);
		} else {
			holder = (StringItemViewHolder) convertView.getTag();
		}
		holder.nameText.setText(getEntry(position));
		// Hiding the image on every bind, not only at inflation, keeps it gone whatever state the
		// row was in.
		holder.checkImg.setVisibility(View.GONE);
		return convertView;
	}

	private static class StringItemViewHolder {
		TextView nameText;
		ImageView checkImg;
	}
}
