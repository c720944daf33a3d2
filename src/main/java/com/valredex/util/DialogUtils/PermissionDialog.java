/*
 * Shows a permission prompt from a custom layout with a title, an HTML-formatted message and a
 * single OK button. Views are bound in onCreate, which runs when the dialog is first created or
 * shown, so the setters work only after that. Closing the dialog is left to the OK button's
 * listener.
 */
package com.valredex.util.DialogUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valredex.R;

public class PermissionDialog extends android.app.AlertDialog {

	private Context context;
	private TextView titleView;
	private TextView messageView;

	private Button okButton;

	public PermissionDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_permission);

		titleView = findViewById(R.id.dialog_tv_title);
		messageView = findViewById(R.id.dialog_tv_message);
		okButton = findViewById(R.id.dialog_btn_ok);
	}

	public void setDialogMessage(String message) {
		// A null or empty message hides the message view; anything else is parsed as HTML, so tags
		// render as formatting.
		if (message != null && !message.equals("")) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(Html.fromHtml(message));
		} else {
			messageView.setVisibility(View.GONE);
		}
	}

	public void setMessageGravity(int gravity) {
		messageView.setGravity(gravity);
	}

	public void setMessagePadding(int left, int top, int right, int bottom) {
		messageView.setPadding(left, top, right, bottom);
	}

	public void setDialogTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
		// "#12345".
		titleView.setTextColor(Color.parseColor(color));
	}

	public void setOkButton(String text, View.OnClickListener listener) {
		okButton.setText(text);
		okButton.setOnClickListener(listener);
	}

}
