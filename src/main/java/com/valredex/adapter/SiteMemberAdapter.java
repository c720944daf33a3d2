/*
 * Multi-select list of site members: each row shows the site name with a checked or unchecked
 * icon, and selections live in a map keyed by site id. toggleMember and selectAll change the map
 * and redraw, addSelected seeds it from an earlier selection, and getSelectedMembers copies the
 * chosen items out.
 */
package com.valredex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.SiteMemberItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteMemberAdapter extends BaseAdapter {

	private Context context;
	private List<SiteMemberItem> members;
	/**
	 * Keyed by site id, so two members with the same id share one entry and the last one put wins.
	 */
	private Map<String, SiteMemberItem> selectedSites = new HashMap<>();

	public SiteMemberAdapter(Context context, List<SiteMemberItem> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	public SiteMemberItem getMember(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteMemberViewHolder holder;
		if (convertView == null) {
			holder = new SiteMemberViewHolder();
			convertView = View.inflate(context, R.layout.layout_choose_site_item, null);
			holder.nameText = convertView.findViewById(R.id.site_tv_name);
			holder.checkImg = convertView.findViewById(R.id.site_img_select);
			convertView.setTag(holder);
		} else {
			holder = (SiteMemberViewHolder) convertView.getTag();
		}
		SiteMemberItem item = getMember(position);
		holder.nameText.setText(item.getSiteName());

		// A row is checked when its site id is in the map, so an item seeded through addSelected
		// marks the row with that id even if it is a different instance.
		if (selectedSites.containsKey(item.getSiteId())) {
			holder.checkImg.setImageResource(R.drawable.check_icon);
		} else {
			holder.checkImg.setImageResource(R.drawable.uncheck_icon);
		}
		return convertView;
	}

	public void toggleMember(int position) {
		SiteMemberItem item = getMember(position);
		String siteId = item.getSiteId();
		if (selectedSites.containsKey(siteId)) {
			selectedSites.remove(siteId);
		} else {
			selectedSites.put(siteId, item);
		}
		notifyDataSetChanged();
	}

	public ArrayList<SiteMemberItem> getSelectedMembers() {
		ArrayList<SiteMemberItem> list = new ArrayList<>();
		// Order follows HashMap iteration, not list order.
		for (Map.Entry<String, SiteMemberItem> entry : selectedSites.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}

	public void selectAll(boolean all) {
		if (all) {
			for (SiteMemberItem member : members) {
				selectedSites.put(member.getSiteId(), member);
			}
		} else {
			// Clearing drops every entry, including ones added through addSelected for sites not
			// in this list.
			selectedSites.clear();
		}
		notifyDataSetChanged();
	}

	public void addSelected(ArrayList<SiteMemberItem> selected) {
		// Unlike toggleMember and selectAll, this does not call notifyDataSetChanged, so rows show
		// the new selection at their next bind.
		if (selected == null || selected.size() == 0) {
			return;
		} else {
			for (SiteMemberItem item : selected) {
				selectedSites.put(item.getSiteId(), item);
			}
		}
	}

	private static class SiteMemberViewHolder {
		TextView nameText;
		ImageView checkImg;
	}
}
