/*
 * Builds a centered action sheet: a column of text rows, an optional title and a cancel row,
 * inside a dialog 80% of the screen width. Construct, call build() to inflate and create the
 * dialog, chain setTitle, addSheetItem and the other setters, then call show(), which turns the
 * stored items into TextView rows. Each row passes its 1-based position to its own listener and
 * then dismisses the dialog. Whether a title was set changes which rounded background each row
 * gets, so setTitle must come before show() for the rows to match.
 */
package com.valredex.util.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valredex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高仿IOSActionSheet的选择对话框
 *
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView titleView;
	private LinearLayout contentLayout;
	private ScrollView scrollView;

	private boolean isTitleShow = false;

	private Display display;

	private List<SheetItem> items;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog build() {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.dialog_actionsheet, null);

		LinearLayout lLayout_bg = view
				.findViewById(R.id.lLayout_bg);
		scrollView = view.findViewById(R.id.sLayout_content);
		contentLayout = view.findViewById(R.id.lLayout_content);
		titleView = view.findViewById(R.id.txt_title);
		TextView txt_cancel = view.findViewById(R.id.txt_cancel);

		txt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//使用AlertDialog布局实现ActionSheet效果
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		//调整弹出窗口宽度
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams( (int) (display.getWidth() * 0.80), LinearLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * 设置标题
	 */
	public ActionSheetDialog setTitle(String title) {
		// Read by buildItems when picking row backgrounds: with a title above, no row takes the
		// top-rounded shape.
		isTitleShow = true;
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 *
	 * @param strItem  列表项字符
	 * @param color	    颜色
	 * @param listener  单击事件监听器
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
										  OnSheetItemClickListener listener) {
		// Insertion order fixes both the row order and the number each listener receives; a null
		// color falls back to blue in buildItems.
		if (items == null) { items = new ArrayList<SheetItem>(); }
		items.add(new SheetItem(strItem, color, listener));

		return this;
	}

	/**
	 * 创建列表视图并设置监听器
	 */
	private void buildItems() {
		//空数据处理
		if(items == null  ||  items.size() <= 0){
			return;
		}

		// A dialog shown again builds its rows afresh.
		contentLayout.removeAllViews();

		//根据数据长度调整列表高度
		int size = items.size();
		// From seven items up, the scroll area is capped at half the display height so the list
		// scrolls instead of outgrowing the screen; below seven the layout's existing height is
		// kept.
		if (size >= 7) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
					.getLayoutParams();
			params.height = display.getHeight() / 2;
			scrollView.setLayoutParams(params);
		}

		//为列表中的每一项设置监听
		for (int i = 1; i <= size; i++) {
			SheetItem item = items.get(i-1);

			String strItem = item.text;
			SheetItemColor color = item.color;
			OnSheetItemClickListener listener = item.listener;

			TextView txt_item = new TextView(context);
			txt_item.setText(strItem);
			txt_item.setTextSize(18);
			txt_item.setGravity(Gravity.CENTER);

			// For three items without a title the rows get top, middle and bottom shapes; with a
			// title they get middle, middle and bottom, because the title holds the rounded top. A
			// lone item gets the bottom shape under a title and the single shape otherwise.
			if (size == 1) {
				if (isTitleShow) {
					txt_item.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
				} else {
					txt_item.setBackgroundResource(R.drawable.actionsheet_single_selector);
				}
			} else {
				if (isTitleShow) {
					if (i >= 1 && i < size) {
						txt_item.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						txt_item.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				} else {
					if (i == 1) {
						txt_item.setBackgroundResource(R.drawable.actionsheet_top_selector);
					} else if (i < size) {
						txt_item.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						txt_item.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				}
			}

			// Color.parseColor throws on a malformed value, so the enum's strings, including any
			// replaced through setName, must stay valid color strings.
			if (color == null) {
				txt_item.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
			} else {
				txt_item.setTextColor(Color.parseColor(color.getName()));
			}

			float scale = context.getResources().getDisplayMetrics().density;
			// Converts 45 dp to pixels with rounding: at density 2.0, 45 * 2.0 + 0.5 = 90.5,
			// truncated to 90 pixels; at density 1.5 it gives 68.
			int height = (int) (45 * scale + 0.5f);
			txt_item.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, height));
			// A final copy gives each click handler its own row number rather than the loop
			// variable.
			final int position = i;
			txt_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives the 1-based position, so the first row reports 1, not
					// 0.
					listener.onItemClick(position);
					dialog.dismiss();
				}
			});
			contentLayout.addView(txt_item);
		}
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		buildItems();
		dialog.show();
	}

	/**
	 * 单个列表项的监听接口
	 */
	public interface OnSheetItemClickListener {
		void onItemClick(int which);
	}

	/**
	 * 列表项数据对象
	 */
	public class SheetItem {
		//列表项字符
		String text;
		//当前颜色
		SheetItemColor color;
		//项单击监听
		OnSheetItemClickListener listener;

		public SheetItem(String text, SheetItemColor color,
						 OnSheetItemClickListener listener) {
			this.text = text;
			this.color = color;
			this.listener = listener;
		}
	}

	/**
	 * 列表项字符颜色
	 */
	public enum SheetItemColor {
		/**
		 * setName changes the string for that constant everywhere in the process, since each enum
		 * constant is one shared instance.
		 */
		Blue("#007AFF"), Black("#262626");

		private String name;

		/**
		 * 设置颜色
		 * @param name 为具体的颜色值
		 */
		private SheetItemColor(String name) { this.name = name; }

		public String getName() { return name; }

		public void setName(String name) { this.name = name; }

	}
}
