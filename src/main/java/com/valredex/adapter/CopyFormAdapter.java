/*
 * Lets the user pick several forms across modules in an expandable list. Each tap on a form row
 * goes through toggleChild, which adds the form to a map keyed by form id or removes it. Each row
 * draws one of three icons: disabled for ids the caller marked as taken through setCheckedIds,
 * checked for chosen ids, and unchecked otherwise. toggleChild and setCheckedIds both redraw, so
 * the icons follow the map at once. When picking is done, the caller reads getSelectedForms, whose
 * items carry the module name that toggling wrote onto them.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-select of forms grouped by module. Forms whose ids are in checkedIds are shown as already
 * taken and cannot be toggled.
 */
public class CopyFormAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to inflate the row layouts.
	 */
	private Context context;
	private List<ModuleItem> modules;
	/**
	 * Keyed by form id, so the same id under two modules counts as one selection.
	 */
	private Map<String, FormItem> chosenForms = new HashMap<>();
	/**
	 * Ids of forms that cannot be chosen. Only the keys are read, and null means nothing is
	 * blocked.
	 */
	private Map<String, String> checkedIds;

	/**
	 * Starts with nothing chosen and nothing blocked until setCheckedIds is called.
	 */
	public CopyFormAdapter(Context context, List<ModuleItem> modules) {
		this.context = context;
		this.modules = modules;
	}

	@Override
	public int getGroupCount() {
		return modules.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Null forms count as zero children, so the group expands to nothing.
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
		// Positions must stay within getChildrenCount. A module whose forms are null would throw
		// here.
		return modules.get(groupPosition).getForms().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, for example the first form of every module has id 0, and
		// hasStableIds is false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		ModuleViewHolder holder;
		// The name view is looked up once per inflated row, and recycled rows reuse the holder
		// from the tag.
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
			convertView = View.inflate(context, R.layout.layout_choose_site_item, null);
			holder.nameText = convertView.findViewById(R.id.site_tv_name);
			holder.checkImg = convertView.findViewById(R.id.site_img_select);
			convertView.setTag(holder);
		} else {
			holder = (FormViewHolder) convertView.getTag();
		}
		FormItem item = getForm(groupPosition, childPosition);
		holder.nameText.setText(item.getName());

		// checkedIds wins over chosenForms, so a preselected id always shows the disabled icon
		// even if it was also chosen.
		if (checkedIds != null && checkedIds.containsKey(item.getId())) {
			holder.checkImg.setImageResource(R.drawable.checked_disabled);
		} else if (chosenForms.containsKey(item.getId())) {
			holder.checkImg.setImageResource(R.drawable.check_icon);
		} else {
			// Every branch sets an icon, so a recycled row never keeps the mark of the form it
			// showed before.
			holder.checkImg.setImageResource(R.drawable.uncheck_icon);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Example: form f1 listed under modules A and B shares one key. Tapping it under A selects it
	 * with visitName A. Tapping it under B then deselects it rather than adding a second entry.
	 */
	public void toggleChild(int groupPosition, int childPosition) {
		FormItem item = getForm(groupPosition, childPosition);
		String formId = item.getId();
		// Ids already in checkedIds are ignored, which keeps them out of the returned selection.
		if (checkedIds != null && checkedIds.containsKey(formId)) return;

		if (chosenForms.containsKey(formId)) {
			// Removal leaves visitName as it was, so the item keeps the name of the last module it
			// was chosen under.
			chosenForms.remove(formId);
		} else {
			// Records the owning module's name on the shared FormItem itself. The caller sees it
			// on the same object that the modules list holds.
			item.setVisitName(getModule(groupPosition).getName());
			chosenForms.put(formId, item);
		}

		notifyDataSetChanged();
	}

	/**
	 * Order follows HashMap iteration, not the order of modules or forms on screen.
	 */
	public ArrayList<FormItem> getSelectedForms() {
		// A new list is built on each call, so changing it does not alter the adapter's selection.
		ArrayList<FormItem> list = new ArrayList<>();
		for (Map.Entry<String, FormItem> entry : chosenForms.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}

	public void setCheckedIds(Map<String, String> ids) {
		// Keeps the caller's map by reference, so later changes to it show up on the next redraw.
		this.checkedIds = ids;
		// Redraw so that blocked rows switch to the disabled icon at once.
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
