/*
 * Feeds an expandable list whose groups are ModuleItem entries and whose children are each
 * module's forms. A group row shows the module name, an expand or collapse link when the module
 * has forms, and an add link for modules of type CREATE; taps on these links go to the
 * GroupActionListener. A child row shows the form name and a status image chosen from the form's
 * light status. When editing is allowed it also shows a menu icon that opens a dialog on the
 * FormListAct context. Editing rights are read once, in the constructor.
 */
package com.valredex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.act.FormListAct;
import com.valredex.bean.FormItem;
import com.valredex.bean.FormStatus;
import com.valredex.bean.ModuleItem;
import com.valredex.util.ProjectPermissionHolder;

import java.util.List;

public class FormModuleAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<ModuleItem> modules;
	private GroupActionListener listener;
	/**
	 * Read once in the constructor, so rows reflect the permissions as they stood when the adapter
	 * was built.
	 */
	private boolean canEdit = false;

	public FormModuleAdapter(Context context, List<ModuleItem> modules, GroupActionListener listener) {
		this.context = context;
		this.modules = modules;
		this.listener = listener;
		canEdit = ProjectPermissionHolder.isLinkPenRequired()
				&& ProjectPermissionHolder.hasPermission(409);
	}

	@Override
	public int getGroupCount() {
		return modules.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A module whose forms list is null counts as having no children, so its group row hides
		// the expand link.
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

	/**
	 * Expects a child position below getChildrenCount for that group; the forms list is read
	 * without a null check.
	 */
	public FormItem getForm(int groupPosition, int childPosition) {
		return modules.get(groupPosition).getForms().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so child ids repeat across groups; hasStableIds returns false
		// to match.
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
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(context, R.layout.layout_pl_item, null);
			holder.tagText = convertView.findViewById(R.id.pl_item_tag);
			holder.opsText = convertView.findViewById(R.id.pl_item_ops);
			holder.addText = convertView.findViewById(R.id.pl_item_add);
			holder.lineView = convertView.findViewById(R.id.pl_item_line);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		final ModuleItem item = getModule(groupPosition);
		holder.tagText.setText(item.getName());
		// The divider line stays visible only when both the expand link and the add link are
		// shown, because each branch that hides a link clears this flag. Example: a CREATE module
		// with two forms shows both links and the line, while a CREATE module with no forms hides
		// the line.
		boolean needFilling = true;
		if (getChildrenCount(groupPosition) > 0) {
			holder.opsText.setText(isExpanded ? R.string.pl_item_collapse : R.string.pl_item_expand);
			holder.opsText.setVisibility(View.VISIBLE);
			// isExpanded is captured when the row is bound, so the click reports the state the row
			// is showing; the listener is set again on each bind.
			holder.opsText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.toggleGroup(groupPosition, isExpanded);
				}
			});
		} else {
			needFilling = false;
			holder.opsText.setVisibility(View.GONE);
		}
		// Calling equals on the literal sends a null module type to the hidden branch.
		if ("CREATE".equals(item.getType())) {
			holder.addText.setVisibility(View.VISIBLE);
			holder.addText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.addForm(item);
				}
			});
		} else {
			needFilling = false;
			holder.addText.setVisibility(View.GONE);
		}
		holder.lineView.setVisibility(needFilling ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final FormViewHolder holder;
		if (convertView == null) {
			holder = new FormViewHolder();
			convertView = View.inflate(context, R.layout.layout_form_item, null);
			holder.statusImg = convertView.findViewById(R.id.formItem_img_status);
			holder.nameText = convertView.findViewById(R.id.formItem_tv_name);
			holder.menuImg = convertView.findViewById(R.id.formItem_img_menu);
			convertView.setTag(holder);
		} else {
			holder = (FormViewHolder) convertView.getTag();
		}
		final FormItem item = getForm(groupPosition, childPosition);
		holder.nameText.setText(item.getName());
		// The click casts context to FormListAct, so the menu only works when the adapter is built
		// with that activity.
		if (canEdit) {
			holder.menuImg.setVisibility(View.VISIBLE);
			holder.menuImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((FormListAct) context).showCollectDialog(getModule(groupPosition), item);
				}
			});
		} else {
			holder.menuImg.setVisibility(View.GONE);
		}
		// form_status1 covers a null status and any combination not listed. y=1,g=0,r=0 gives
		// form_status4, y=0,g=1,r=0 gives form_status2 and y=0,g=1,r=1 gives form_status3, so
		// y=1,g=1,r=0 stays form_status1.
		int statusRes = R.drawable.form_status1;
		FormStatus status = item.getLightStatus();
		if (status != null) {
			int y = status.getY();
			int g = status.getG();
			int r = status.getR();
			if (y == 1 && g == 0 && r == 0) {
				statusRes = R.drawable.form_status4;
			} else if (y == 0 && g == 1 && r == 0) {
				statusRes = R.drawable.form_status2;
			} else if (y == 0 && g == 1 && r == 1) {
				statusRes = R.drawable.form_status3;
			}
		}
		holder.statusImg.setImageResource(statusRes);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		TextView tagText;
		TextView opsText;
		TextView addText;
		View lineView;
	}

	private class FormViewHolder {
		ImageView statusImg;
		TextView nameText;
		ImageView menuImg;
	}

	public interface GroupActionListener {
		void toggleGroup(int groupPosition, boolean isExpanded);
		void addForm(ModuleItem moduleItem);
	}
}
