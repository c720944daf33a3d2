/*
 * Builds a bottom-anchored menu dialog whose grid cells each show an icon and a text resource.
 * Calls follow a fixed order: construct with a context, call build() to inflate the layout and
 * create the Dialog, chain setters and addItem calls, then call show(). Items collect in a list
 * shared with the inner adapter, which is attached to the grid only inside show(), so items added
 * after build() still appear. Setters that touch views or the dialog need build() first, because
 * those fields are assigned only there.
 */
package com.valredex.util.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.mUI.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义动作栏
 *
 */
public class ActionBottomDialog {
	private Context context;
	private Dialog dialog;
	private Display display;
	private boolean hasTitle = false;

	private List<ActionItem> items;
	private MyGridView gridView;

	private TextView titleView;

	/**
	 * The default display is captured once here and read later by build() to size the dialog to
	 * the screen width.
	 */
	public ActionBottomDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionBottomDialog build() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_actionops, null);
		// A minimum width equal to the display width in pixels makes the sheet span the screen
		// even when the grid content is narrower.
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		gridView = view.findViewById(R.id.dialog_gv_menu);
		titleView = view.findViewById(R.id.dialog_tv_title);

		//设置监听
		TextView txt_cancel = view.findViewById(R.id.dialog_tv_cancel);
		// Cancel only dismisses; no item or grid listener runs.
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// With LEFT|BOTTOM gravity and x and y of 0, the window sits flush with the bottom-left
		// corner of the screen.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionBottomDialog setTitle(String title) {
		hasTitle = true;
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}

	public ActionBottomDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * The grid-level listener fires for taps on a cell that the icon's own listener does not
	 * consume.
	 */
	public ActionBottomDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
		return this;
	}

	public ActionBottomDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Items keep insertion order, and duplicates show as separate cells; the list is created
	 * lazily, so without any addItem call items stays null.
	 */
	public ActionBottomDialog addItem(int icon_res, int text_res) {
		if(items == null){
			items = new ArrayList<>();
		}
		items.add(new ActionItem(icon_res, text_res));

		return this;
	}

	public ActionBottomDialog addItem(int icon_res, int text_res,
									  View.OnClickListener listener) {
		if(items == null){
			items = new ArrayList<>();
		}
		items.add(new ActionItem(icon_res, text_res, listener));
		return this;
	}

	private void bindAdapter() {
		// With no items the grid gets no adapter and the dialog shows an empty grid.
		if(items == null  ||  items.size() <= 0){ return; }

		// A new adapter is made on every show, so items added between two show() calls appear the
		// next time.
		ActionItemAdapter adapter = new ActionItemAdapter();
		gridView.setAdapter(adapter);
	}

	public void show() {
		bindAdapter();
		dialog.show();
	}

	//动作项数据
	public class ActionItem{
		int iconRes;
		int textRes;
		View.OnClickListener listener;

		public ActionItem(int icon_res, int text_res) {
			this.iconRes = icon_res;
			this.textRes = text_res;
		}

		public ActionItem(int icon_res, int text_res, View.OnClickListener listener) {
			this.iconRes = icon_res;
			this.textRes = text_res;
			this.listener = listener;
		}

	}

	/**
	 * Reads the outer items list directly, so it is only attached once bindAdapter has confirmed
	 * the list is non-null and non-empty.
	 */
	private class ActionItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Views are inflated only for new cells; recycled cells keep their holder in the view
			// tag, which avoids repeating the findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();

				convertView = View.inflate(context, R.layout.dialog_actionops_item, null);
				holder.titleText = convertView.findViewById(R.id.dialog_tv_menu);
				holder.iconView = convertView.findViewById(R.id.dialog_img_menu);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			ActionItem item = items.get(position);
			holder.titleText.setText(item.textRes);
			holder.iconView.setImageResource(item.iconRes);
			// Only the icon, not the whole cell, receives the per-item listener.
			if(item.listener != null){
				holder.iconView.setOnClickListener(item.listener);
			}else{
				// A recycled cell drops the listener of the item it held before.
				holder.iconView.setOnClickListener(null);
				// Setting any listener, even null, marks a View clickable, so this turns that off
				// and lets taps on the icon reach the grid's item listener.
				holder.iconView.setClickable(false);
			}

			return convertView;
		}

		class ViewHolder{
			TextView titleText;
			ImageView iconView;
		}
	}

}
