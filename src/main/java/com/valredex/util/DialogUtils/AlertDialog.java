/*
 * Builds a centered message dialog with an optional title, message, input field and up to two
 * buttons. build() inflates the layout, hides every part and creates the dialog; the setters
 * record text and flags; show() runs applyVisibility, which uses those flags to reveal only the
 * configured parts and fill in defaults. Each configured button calls its listener and then
 * dismisses the dialog. Setters must follow build(), since the views and the dialog are assigned
 * there.
 */
package com.valredex.util.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.util.AppUtils;

/**
 * 自定义弹出对话框
 *
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private Display display;

	private TextView titleView;
	private TextView messageView;
	private EditText inputView;
	private Button positiveButton, negativeButton;

	private boolean hasTitle = false;
	private boolean hasMessage = false;
	private boolean hasPositive = false;
	private boolean hasNegative = false;
	private boolean showInput = false;

	public AlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public AlertDialog build() {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.dialog_alert_msg, null);
		LinearLayout lLayout_bg = view.findViewById(R.id.lLayout_bg);

		//初始化
		titleView = view.findViewById(R.id.txt_title);
		// Everything starts hidden because applyVisibility only ever makes views visible, so it
		// alone decides what appears.
		titleView.setVisibility(View.GONE);
		messageView = view.findViewById(R.id.txt_msg);
		messageView.setVisibility(View.GONE);
		negativeButton = view.findViewById(R.id.btn_neg);
		negativeButton.setVisibility(View.GONE);
		positiveButton = view.findViewById(R.id.btn_pos);
		positiveButton.setVisibility(View.GONE);
		inputView = view.findViewById(R.id.edt_content);
		inputView.setVisibility(View.GONE);

		//定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		//调整Dialog宽度
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams( (int) (display.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public AlertDialog setTitle(String title) {
		hasTitle = true;
		// An empty string gets a placeholder title, while a null title is passed to setText as it
		// is.
		if ("".equals(title)) {
			titleView.setText("标题");
		} else {
			titleView.setText(title);
		}

		return this;
	}

	/**
	 * Only recorded here; the input field becomes visible in applyVisibility at show time.
	 */
	public AlertDialog setShowInput(boolean showInput){
		this.showInput = showInput;

		return this;
	}

	public AlertDialog setMessage(String msg) {
		hasMessage = true;
		if ("".equals(msg)) {
			messageView.setText("内容");
		} else {
			messageView.setText(msg);
		}
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final OnButtonClickListener listener) {
		hasPositive = true;
		//按钮文字处理
		if ("".equals(text)) {
			positiveButton.setText("确定");
		} else {
			positiveButton.setText(text);
		}

		//为确认按钮绑定点击事件监听
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over whatever AppUtils.getText returns for the input field, whether or not
				// the field was made visible.
				listener.onClick(v, AppUtils.getText(inputView));
				dialog.dismiss();
			}
		});

		return this;
	}

	public AlertDialog setNegativeButton(String text, final OnButtonClickListener listener) {
		hasNegative = true;
		//按钮文字处理
		if ("".equals(text)) {
			negativeButton.setText("取消");
		} else {
			negativeButton.setText(text);
		}

		//为取消按钮绑定点击事件监听
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button always reports an empty string as content, never the input
				// text.
				listener.onClick(v, "");
				dialog.dismiss();
			}
		});

		return this;
	}

	public interface OnButtonClickListener{
		void onClick(View v, String content);
	}

	/**
	 * 在Show时进行视图可见性的控制
	 */
	private void applyVisibility(){
		//防止标题和内容为空的情况
		//当标题和内容都为空时显示默认标题
		if(!hasTitle && !hasMessage){
			titleView.setText("提示");
			titleView.setVisibility(View.VISIBLE);
		}
		//如果设置了标题或内容，则为对应视图设置可见性
		if(hasTitle){ titleView.setVisibility(View.VISIBLE); }
		if(hasMessage){ messageView.setVisibility(View.VISIBLE); }

		//按钮隐藏系统处理
		if(!hasPositive && !hasNegative){
			//两个按钮都未设置时，显示默认确认按钮
			positiveButton.setText("确定");
			positiveButton.setVisibility(View.VISIBLE);
			// This default button calls no listener; it only dismisses.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		//当两个按钮都设置时，显示两个按钮
		if(hasPositive && hasNegative){
			positiveButton.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
		}
		//当只有确认键被设置时，显示确认键
		if(hasPositive && !hasNegative){
			positiveButton.setVisibility(View.VISIBLE);
		}
		//当只有取消键被设置时，显示取消键
		if(!hasPositive && hasNegative){
			negativeButton.setVisibility(View.VISIBLE);
		}

		//设置输入框
		if(showInput){
			this.inputView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Visibility is applied on every call, so flags set after a first show take effect on the next
	 * one, and parts already shown stay visible.
	 */
	public void show() {
		applyVisibility();
		dialog.show();
	}
}
