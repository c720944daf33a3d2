/*
 * Lays out a horizontal row of toggle-button tabs, each paired by index with a RelativeLayout
 * container that holds caller-supplied content. The selected tab's container is shown in one
 * shared PopupWindow just below the row. setTabs builds the buttons and containers. A button click
 * unchecks the previous button, records the new index and calls togglePopup, which shows, switches
 * or hides the popup based on the button's checked state. Content views that implement Expandable
 * are told when they expand and collapse, and tapping a container or calling dismissPopup closes
 * the popup and unchecks the tab.
 */
package com.valredex.mUI;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.valredex.R;

import java.util.ArrayList;

public class ExpandTabView extends LinearLayout implements
		PopupWindow.OnDismissListener {

	private int mScreenWidth;

	private final int startIndex = 0;
	/** Tab buttons */
	private ArrayList<ToggleButton> mTabButtons;
	/** Popup window container */
	private ArrayList<RelativeLayout> mContainers;

	/** Corresponding to the text of ToggleButton tables */
	private ArrayList<String> mTitle;

	/** The currently selected ToggleButton */
	private ToggleButton mSelectedButton;
	/**
	 * Created lazily on the first tab click and reused for every tab by swapping its content view.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Index of the last clicked tab, read from that button's tag; it selects the entry in
	 * mContainers.
	 */
	private int mSelectedIndex;
	private int mScreenHeight;
	/**
	 * Holds the last button inflated by setTabs, so setButtonEnabled only reaches the final tab.
	 */
	private ToggleButton mCurrentButton;
	private OnTabSelectedListener listener;
	private Context context;

	public ExpandTabView(Context context) {
		super(context);
		mTabButtons = new ArrayList<ToggleButton>();
		mContainers = new ArrayList<RelativeLayout>();
		mTitle = new ArrayList<String>();
		initDisplay(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTabButtons = new ArrayList<ToggleButton>();
		mContainers = new ArrayList<RelativeLayout>();
		mTitle = new ArrayList<String>();
		initDisplay(context);
	}

	/**
	 * Positions at or past the tab count are ignored silently.
	 */
	public void setTabText(String title, int position) {
		if (position < mTabButtons.size()) {
			mTabButtons.get(position).setText(title);
		}
	}

	/**
	 * Returns an empty string when the position is past the last tab or the button has no text.
	 */
	public String getTabText(int position) {

		String title = "";
		if ((position < mTabButtons.size())
				&& mTabButtons.get(position).getText() != null) {
			title = mTabButtons.get(position).getText()
					.toString();

		}
		return title;
	}

	public void setTabTextColor(int color, int position) {
		if (position < mTabButtons.size()) {
			mTabButtons.get(position).setTextColor(color);

		}
	}

	public void setTabTextColor(ColorStateList color, int position) {
		if (position < mTabButtons.size()) {
			mTabButtons.get(position).setTextColor(color);

		}
	}

	/**
	 * init ToggleButton
	 * 
	 * @param titleList
	 *            the texts of the ToggleButtons
	 * @param viewArrayList
	 *            the popup content of each tab
	 * @param tabToggleButtonLayout
	 *            layout resource of a tab ToggleButton
	 */
	public void setTabs(ArrayList<String> titleList,
			ArrayList<View> viewArrayList, int tabToggleButtonLayout) {
		// Both constructors set context through initDisplay, so this check passes after
		// construction.
		if (context != null) {
			RelativeLayout.LayoutParams rl;
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The list is adopted, not copied, and needs at least as many titles as there are
			// views, since both are read by the same index.
			mTitle = titleList;
			for (int i = 0; i < viewArrayList.size(); i++) {
				RelativeLayout mContainer = new RelativeLayout(context);
				// Each content gets full width and half the screen height; e.g. a 1920px-tall
				// screen gives 960px containers.
				rl = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) (mScreenHeight * 0.5));
				rl.leftMargin = 0;
				rl.rightMargin = 0;
				mContainer.addView(viewArrayList.get(i), rl);
				mContainers.add(mContainer);
				mContainer.setTag(startIndex);

				mCurrentButton = (ToggleButton) mInflater.inflate(
						tabToggleButtonLayout, this, false);
				addView(mCurrentButton);
				mTabButtons.add(mCurrentButton);
				// The tab's index rides on its tag, and the click handler reads it back to pick
				// the container.
				mCurrentButton.setTag(i);
				mCurrentButton.setText(mTitle.get(i));

				// Clicks on container area that the content does not consume close the popup.
				mContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopup();
					}
				});

				mContainer.setBackgroundColor(context.getResources().getColor(
						R.color.popup_main_background));

				mCurrentButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToggleButton tButton = (ToggleButton) v;
						// Only one tab stays checked: the previous one is unchecked before the new
						// selection is stored.
						if (mSelectedButton != null && mSelectedButton != v) {
							mSelectedButton.setChecked(false);
						}
						mSelectedButton = tButton;
						mSelectedIndex = (Integer) mSelectedButton.getTag();
						togglePopup();
						// The listener fires only when the click checked the tab, not when it
						// unchecked it.
						if (listener != null) {
							if (tButton.isChecked()) {
								listener.onTabSelected(mSelectedIndex);
							}
						}
					}
				});

			}
		}
	}

	/**
	 * mTitle is kept; the next setTabs call replaces it.
	 */
	public void clearTabs() {
		mContainers.clear();
		mTabButtons.clear();
		removeAllViews();
	}

	private void togglePopup() {
		// The first selected container becomes the initial content; showPopup swaps it later.
		if (mPopupWindow == null) {
			// size the popup to the screen
			mPopupWindow = new PopupWindow(mContainers.get(mSelectedIndex),
					mScreenWidth, mScreenHeight);
			mPopupWindow
					.setAnimationStyle(R.style.PopupWindowAnimation);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(true);
		}

		// ToggleButton flips its own checked state before onClick runs, so checked here means the
		// tab was just turned on.
		if (mSelectedButton.isChecked()) {
			if (!mPopupWindow.isShowing()) {
				showPopup(mSelectedIndex);
			} else {
				// Switching tabs while the popup shows collapses the old tab's content, dismisses it
				// with this as the listener, and onDismiss reopens it for the new index.
				collapseContent();
				mPopupWindow.setOnDismissListener(this);
				mPopupWindow.dismiss();
			}
		} else {
			// Clicking the open tab again unchecked it, so the popup is hidden.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				collapseContent();
			}
		}

	}

	private void showPopup(int position) {
		// onExpand goes to the content at mSelectedIndex; each caller passes mSelectedIndex as
		// position, so this is the container that gets shown.
		View view = mContainers.get(mSelectedIndex).getChildAt(0);
		if (view instanceof Expandable) {
			((Expandable) view).onExpand();
		}
		if (mPopupWindow.getContentView() != mContainers.get(position)) {
			mPopupWindow.setContentView(mContainers.get(position));
		}
		// Below API 24 the popup drops down from the row; from 24 on it is placed at x 0 and at
		// the row's bottom edge in screen coordinates.
		if (Build.VERSION.SDK_INT < 24) {
			mPopupWindow.showAsDropDown(this, 0, 0);
		} else {
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0,
					location[1] + getHeight());
		}

	}

	/**
	 * Returns true only when a showing popup was closed by this call.
	 */
	public boolean dismissPopup() {
		boolean isDismiss = false;
		if (mPopupWindow != null && mPopupWindow.isShowing()) {

			mPopupWindow.dismiss();
			collapseContent();
			if (mSelectedButton != null) {
				mSelectedButton.setChecked(false);
			}
			isDismiss = true;
		}
		return isDismiss;
	}

	private void collapseContent() {
		// The content on show, which is the previous tab's when switching tabs.
		View view = ((RelativeLayout) mPopupWindow.getContentView()).getChildAt(0);
		if (view instanceof Expandable) {
			((Expandable) view).onCollapse();
		}
	}

	private void initDisplay(Context context) {
		this.context = context;
		// The context must be an Activity or the cast throws; the full display size sets the popup
		// size and the container height.
		mScreenWidth = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay().getWidth();
		mScreenHeight =

		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getHeight();
		setOrientation(HORIZONTAL);
	}

	@Override
	public void onDismiss() {
		// Runs only after a tab switch, because togglePopup sets this listener just before that
		// dismiss and it is cleared here, so other dismissals do not reopen the popup.
		showPopup(mSelectedIndex);
		mPopupWindow.setOnDismissListener(null);
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	public void setButtonEnabled(boolean isEnabled) {
		mCurrentButton.setEnabled(isEnabled);
	}

}
