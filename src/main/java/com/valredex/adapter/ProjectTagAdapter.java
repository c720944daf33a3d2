/*
 * Feeds an expandable list whose groups are ProjectTag entries and whose children are the
 * ProjectItem entries in each tag's list. Group rows reuse the layout_pl_item layout but bind only
 * the tag text and an expand or collapse label. Child rows use the same layout and binding as
 * ProjectAdapter rows. Both kinds of row are recycled through holders stored in each view's tag.
 */
package com.valredex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.ProjectTag;
import com.valredex.util.StringUtils;

import java.util.List;

public class ProjectTagAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<ProjectTag> tags;

	public ProjectTagAdapter(Context context, List<ProjectTag> tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getGroupCount() {
		return tags.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A tag with a null list counts as having no children.
		return tags.get(groupPosition).getList() == null ? 0 : tags.get(groupPosition).getList().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getProject(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getTag(groupPosition);
	}

	public ProjectTag getTag(int groupPosition) {
		return tags.get(groupPosition);
	}

	/**
	 * Expects a child position below getChildrenCount; the list is read without a null check.
	 */
	public ProjectItem getProject(int groupPosition, int childPosition) {
		return tags.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, so child ids repeat in every group; hasStableIds returns false to
		// match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		ProjectTagViewHolder holder;
		// Only the tag and ops views are looked up here; the other views of layout_pl_item keep
		// the state they were inflated with.
		if (convertView == null) {
			holder = new ProjectTagViewHolder();
			convertView = View.inflate(context, R.layout.layout_pl_item, null);
			holder.tagText = convertView.findViewById(R.id.pl_item_tag);
			holder.opsText = convertView.findViewById(R.id.pl_item_ops);
			convertView.setTag(holder);
		} else {
			holder = (ProjectTagViewHolder) convertView.getTag();
		}
		ProjectTag tag = getTag(groupPosition);
		holder.tagText.setText(tag.getTag());
		// The label follows isExpanded on each bind, and no click listener is set on it here.
		holder.opsText.setText(isExpanded ? R.string.pl_item_collapse : R.string.pl_item_expand);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ProjectChildViewHolder holder;
		// Child rows inflate layout_pl_child_item once and afterwards reuse the holder from the
		// tag.
		if (convertView == null) {
			holder = new ProjectChildViewHolder();
			convertView = View.inflate(context, R.layout.layout_pl_child_item, null);
			holder.logoImg = convertView.findViewById(R.id.pl_child_logo);
			holder.nameText = convertView.findViewById(R.id.pl_child_name);
			holder.statusText = convertView.findViewById(R.id.pl_child_status);
			convertView.setTag(holder);
		} else {
			holder = (ProjectChildViewHolder) convertView.getTag();
		}
		ProjectItem item = getProject(groupPosition, childPosition);
		// Name, status and logo are all rebound so that a recycled row shows nothing from its
		// previous project.
		holder.nameText.setText(item.getName());
		// A project without a status resource gets an empty label, as in ProjectAdapter.
		if (item.getStatusRes() != null) {
			holder.statusText.setText(item.getStatusRes().strRes);
		} else {
			holder.statusText.setText("");
		}
		// Blank or null logos skip loading and never reach Uri.parse.
		// They clear the reused row's image instead.
		if (StringUtils.isNotBlank(item.getLogo())) {
			holder.logoImg.setImageURI(Uri.parse(item.getLogo()));
		} else {
			holder.logoImg.setImageURI((Uri) null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ProjectTagViewHolder {
		TextView tagText;
		TextView opsText;
	}

	private class ProjectChildViewHolder {
		SimpleDraweeView logoImg;
		TextView nameText;
		TextView statusText;
	}
}
