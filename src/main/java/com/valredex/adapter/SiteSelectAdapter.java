/*
 * Shows a flat list of sites, each with a check icon, and keeps a multi-selection in a map keyed
 * by site id. Callers may seed earlier choices with addSelectedSites before the list is shown,
 * then forward each row tap to toggleSelect, which flips that id and redraws. getSelectedSites
 * returns the final choice as a new list. Because the selection lives in its own map, a seeded
 * site that is missing from the displayed list is still returned.
 */
package com.valredex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.SiteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read on every bind and kept by reference, so edits to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<SiteItem> sites;
    /**
     * Selection is keyed by site id, so it follows the site rather than its row position. Items
     * sharing an id share one selected state.
     */
    private Map<String, SiteItem> selectedSites = new HashMap<>();

    @Override
    public Object getItem(int position) {
        return getSite(position);
    }

    public SiteSelectAdapter(Context context, List<SiteItem> sites) {
        this.context = context;
        this.sites = sites;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    public SiteItem getSite(int index) {
        return sites.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and the two views are cached in a holder kept in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_choose_site_item, null);
            holder.nameView = convertView.findViewById(R.id.site_tv_name);
            holder.selectView = convertView.findViewById(R.id.site_img_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SiteItem site = getSite(position);

        /** 绑定数据 */
        holder.nameView.setText(site.getSiteName());

        /** 设置选中状态 */
        if (selectedSites.containsKey(site.getId())) {
            holder.selectView.setImageResource(R.drawable.check_icon);
        } else {
            // Both branches set an icon, so a recycled row never shows a stale mark.
            holder.selectView.setImageResource(R.drawable.uncheck_icon);
        }

        return convertView;
    }

    /**
     * 点击切换选中
     */
    public void toggleSelect(int position) {
        // The position must be below getCount, otherwise List.get throws.
        SiteItem site = getSite(position);

        String siteId = site.getId();

        // A tap flips membership by id: present means selected, absent means not.
        if (selectedSites.containsKey(siteId)) {
            /** 取消选中 */
            selectedSites.remove(siteId);
        } else {
            /** 选中 */
            selectedSites.put(siteId, site);
        }

        // Redraw so the row's icon matches the new selection state.
        notifyDataSetChanged();
    }

    public ArrayList<SiteItem> getSelectedSites() {
        // A new list is built on each call, so changes to it do not touch the selection.
        ArrayList<SiteItem> list = new ArrayList<>();

        // The returned order follows HashMap iteration, not the order of the site list.
        for (Map.Entry<String, SiteItem> entry : selectedSites.entrySet()) {
            list.add(entry.getValue());
        }

        return list;
    }

    /**
     * 添加原有选中的场靶点
     */
    public void addSelectedSites(ArrayList<SiteItem> list) {
        // A null or empty list leaves the current selection as it is. Entries with an existing id
        // are replaced and nothing is removed. No redraw is triggered, so call this before the
        // list is shown.
        if (list == null || list.size() == 0) {
            return;
        }

        for (SiteItem site : list) {
            // Example: seeding s1 and s2, then tapping the row of s1, leaves only s2 selected,
            // since the tap finds s1's id already present.
            selectedSites.put(site.getId(), site);
        }
    }

    private static class ViewHolder {
        TextView nameView;
        ImageView selectView;
    }

}
