/*
 * Lists sites by name, each with a menu icon whose tap asks the owning SiteListAct to show that
 * site's menu. Rows are recycled through a holder kept in the view's tag.
 */
package com.valredex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.act.SiteListAct;
import com.valredex.bean.SiteItem;

import java.util.List;

public class SiteAdapter extends BaseAdapter {

	/**
	 * Must be a SiteListAct, because the menu click casts it to that type.
	 */
	private Activity activity;
	private List<SiteItem> sites;

	public SiteAdapter(Activity activity, List<SiteItem> sites) {
		this.activity = activity;
		this.sites = sites;
	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public Object getItem(int position) {
		return getSite(position);
	}

	public SiteItem getSite(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteItemViewHolder holder;
		if (convertView == null) {
			holder = new SiteItemViewHolder();
			convertView = View.inflate(activity, R.layout.layout_site_item, null);
			holder.nameText = convertView.findViewById(R.id.site_item_name);
			holder.menuImg = convertView.findViewById(R.id.site_item_menu);
			convertView.setTag(holder);
		} else {
			holder = (SiteItemViewHolder) convertView.getTag();
		}
		final SiteItem site = getSite(position);
		holder.nameText.setText(site.getSiteName());
		// A new listener is set on every bind, so a recycled row's icon opens the menu for the
		// site now at this position, not the site the row showed before.
		holder.menuImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SiteListAct)activity).showSiteMenu(site);
			}
		});
		return convertView;
	}

	private static class SiteItemViewHolder {
		TextView nameText;
		ImageView menuImg;
	}
}
