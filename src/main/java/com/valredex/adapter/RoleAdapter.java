/*
 * Single-choice list of roles: each row shows the role name, and only the role stored by
 * setSelectedRole gets a radio icon; setting it redraws the list.
 */
package com.valredex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.RoleItem;

import java.util.List;

public class RoleAdapter extends BaseAdapter {

	private Context context;
	private List<RoleItem> roles;
	/**
	 * Null means no role is marked.
	 */
	private RoleItem selectedRole;

	public RoleAdapter(Context context, List<RoleItem> roles) {
		this.context = context;
		this.roles = roles;
	}

	@Override
	public int getCount() {
		return roles.size();
	}

	@Override
	public Object getItem(int position) {
		return getRole(position);
	}

	public RoleItem getRole(int position) {
		return roles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoleItemViewHolder holder;
		if (convertView == null) {
			holder = new RoleItemViewHolder();
			convertView = View.inflate(context, R.layout.layout_choose_role_item, null);
			holder.nameText = convertView.findViewById(R.id.role_tv_name);
			holder.checkImg = convertView.findViewById(R.id.role_img_select);
			convertView.setTag(holder);
		} else {
			holder = (RoleItemViewHolder) convertView.getTag();
		}
		RoleItem item = getRole(position);
		holder.nameText.setText(item.getName());
		// Roles match by id, not by instance, so a different RoleItem with the same id is still
		// marked; the selected role's getId must be non-null because equals is called on it.
		if (selectedRole != null && selectedRole.getId().equals(item.getId())) {
			holder.checkImg.setImageResource(R.drawable.radio_icon);
		} else {
			// Clearing the image keeps a recycled row from showing a previous row's radio icon.
			holder.checkImg.setImageBitmap(null);
		}
		return convertView;
	}

	public void setSelectedRole(RoleItem item) {
		this.selectedRole = item;
		notifyDataSetChanged();
	}

	private static class RoleItemViewHolder {
		TextView nameText;
		ImageView checkImg;
	}
}
