/*
 * Backs an expandable list whose groups are modules and whose children are each module's forms,
 * marking one chosen form with a radio icon. Group and child rows are inflated once and then
 * reused through a holder kept in the view's tag. Each bind compares the row's form id with
 * selectedForm. When the choice changes, setSelectedForm redraws the list so every visible row
 * checks itself again against the new form. Positions serve as ids, so the list view cannot tie a
 * row to an item across data changes.
 */
package com.valredex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.FormItem;
import com.valredex.bean.ModuleItem;

import java.util.List;

/**
 * Single-choice list of forms grouped by module. The choice is matched by form id, not by object
 * identity.
 */
public class ChooseFormAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to inflate the row layouts.
	 */
	private Context context;
	/**
	 * Kept by reference, so edits to the caller's list appear after the next notifyDataSetChanged.
	 */
	private List<ModuleItem> modules;
	/**
	 * Must be non-null for rows to bind, since getChildView calls getId on it.
	 */
	private FormItem selectedForm;

	/**
	 * Stores the list and the initial choice as given and does not redraw. Construct with the form
	 * the screen opens on.
	 */
	public ChooseFormAdapter(Context context, List<ModuleItem> modules, FormItem selectedForm) {
		this.context = context;
		this.modules = modules;
		this.selectedForm = selectedForm;
	}

	@Override
	public int getGroupCount() {
		// The modules list must be non-null, because it is read on every layout pass.
		return modules.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A module whose forms are null counts as empty, so expanding it shows no rows instead of
		// failing.
		return modules.get(groupPosition).getForms() == null ? 0 : modules.get(groupPosition).getForms().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getForm(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getModule(groupPosition);
	}

	public ModuleItem getModule(int groupPosition) {
		return modules.get(groupPosition);
	}

	public FormItem getForm(int groupPosition, int childPosition) {
		// Callers must stay within getChildrenCount. A group with null forms reports zero children
		// and would throw here.
		return modules.get(groupPosition).getForms().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions and hasStableIds is false. Child ids repeat across groups, for
		// example the first form of every module has id 0.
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
		ModuleViewHolder holder;
		// The name view is looked up only when a row is first inflated. A recycled row brings its
		// holder in the tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ModuleViewHolder();
			convertView = View.inflate(context, R.layout.layout_team_parent, null);
			holder.nameText = convertView.findViewById(R.id.team_tv_role);
			convertView.setTag(holder);
		} else {
			holder = (ModuleViewHolder) convertView.getTag();
		}
		ModuleItem item = getModule(groupPosition);
		holder.nameText.setText(item.getName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		FormViewHolder holder;
		if (convertView == null) {
			holder = new FormViewHolder();
			convertView = View.inflate(context, R.layout.layout_choose_role_item, null);
			holder.nameText = convertView.findViewById(R.id.role_tv_name);
			holder.checkImg = convertView.findViewById(R.id.role_img_select);
			convertView.setTag(holder);
		} else {
			holder = (FormViewHolder) convertView.getTag();
		}
		FormItem item = getForm(groupPosition, childPosition);
		holder.nameText.setText(item.getName());
		// Both ids must be non-null. Matching by id lets an equal form from a fresh list still
		// show as selected.
		if (item.getId().equals(selectedForm.getId())) {
			holder.checkImg.setImageResource(R.drawable.radio_icon);
		} else {
			// Clears the icon explicitly because a recycled row may still show the radio mark from
			// another form.
			holder.checkImg.setImageBitmap(null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every form row accepts clicks, which is how a caller learns which form to pass to
		// setSelectedForm.
		return true;
	}

	public FormItem getSelectedForm() {
		// Returns the stored object itself, which is the last form passed in.
		return selectedForm;
	}

	public void setSelectedForm(FormItem form) {
		// Replaces the choice and redraws, so only one row carries the mark.
		selectedForm = form;
		notifyDataSetChanged();
	}

	private class ModuleViewHolder {
		TextView nameText;
	}

	private class FormViewHolder {
		TextView nameText;
		ImageView checkImg;
	}
}
