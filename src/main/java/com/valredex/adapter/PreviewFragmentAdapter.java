package com.valredex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.valredex.fragment.PreviewFragment;

import java.util.List;

/**
 * Pages over the caller's fragment list, held without copying, so list changes appear after
 * notifyDataSetChanged.
 */
public class PreviewFragmentAdapter extends FragmentPagerAdapter {

	private List<PreviewFragment> fragments;

	public PreviewFragmentAdapter(FragmentManager fm, List<PreviewFragment> frags) {
		super(fm);
		this.fragments = frags;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {

		return getFragment(position);
	}

	public PreviewFragment getFragment(int position) {

		return this.fragments.get(position);
	}

	/**
	 * Each page is found again by its own fragment, not by its position, so after a page is
	 * removed the pages after it keep their fragments.
	 */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(fragments.get(position));
	}

	/**
	 * Does not call super, so pages are not removed when scrolled away.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager re-query every page on notifyDataSetChanged.
		return PagerAdapter.POSITION_NONE;
	}

}
