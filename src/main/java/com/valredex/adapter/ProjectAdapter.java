/*
 * Feeds a flat list of ProjectItem rows, each showing the project name, a status label from its
 * status resource and a logo loaded by URI into a Fresco SimpleDraweeView. Views are inflated once
 * and then recycled through a holder kept in the row's tag.
 */
package com.valredex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.bean.ProjectItem;
import com.valredex.util.StringUtils;

import java.util.List;

public class ProjectAdapter extends BaseAdapter {

	private Context context;
	private List<ProjectItem> projects;

	public ProjectAdapter(Context context, List<ProjectItem> projects) {
		this.context = context;
		this.projects = projects;
	}

	@Override
	public int getCount() {
		// The list given to the constructor is used directly, so changes to it appear after
		// notifyDataSetChanged.
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return getProject(position);
	}

	public ProjectItem getProject(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectViewHolder holder;
		// A new row looks up its three views once, and a recycled row reads them back from the
		// tag, so every field must be rebound below.
		if (convertView == null) {
			holder = new ProjectViewHolder();
			convertView = View.inflate(context, R.layout.layout_pl_child_item, null);
			holder.logoImg = convertView.findViewById(R.id.pl_child_logo);
			holder.nameText = convertView.findViewById(R.id.pl_child_name);
			holder.statusText = convertView.findViewById(R.id.pl_child_status);
			convertView.setTag(holder);
		} else {
			holder = (ProjectViewHolder) convertView.getTag();
		}
		ProjectItem item = getProject(position);
		holder.nameText.setText(item.getName());
		ProjectItem.StatusRes statusRes = item.getStatusRes();
		if (statusRes != null) {
			// A project without a status resource gets an empty label, so a reused row shows no
			// old status.
			holder.statusText.setText(statusRes.strRes);
		} else {
			holder.statusText.setText("");
		}
		// The logo is only requested for a non-blank value. Blank or null logos never reach
		// Uri.parse.
		// They clear the reused row's image instead.
		if (StringUtils.isNotBlank(item.getLogo())) {
			holder.logoImg.setImageURI(Uri.parse(item.getLogo()));
		} else {
			holder.logoImg.setImageURI((Uri) null);
		}
		return convertView;
	}

	private static class ProjectViewHolder {
		SimpleDraweeView logoImg;
		TextView nameText;
		TextView statusText;
	}
}
