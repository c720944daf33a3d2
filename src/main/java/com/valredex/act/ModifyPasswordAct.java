/*
 * Changes the signed-in user's password from three masked fields: current, new and confirmation. A
 * TextWatcher on every field keeps the Done button disabled until all three are non-empty. Done
 * sends the three values to the presenter, which answers through onPasswordChanged, onChangeFailed
 * or onError. Success and onError both send the user to the login screen.
 */
package com.valredex.act;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.ModifyPasswordPresenter;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BaseView;
import com.valredex.view.StringResultView;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.common.ResourceUtils;
import com.valredex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordAct extends BaseActivity implements View.OnClickListener, BaseView, StringResultView {

	private EditText confirmPassword;// 确认密码

	private EditText newPassword;// 新密码

	private EditText currentPassword;// 当前密码

	private TextView completeButton;// 完成

	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modify_password);
		initViews();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.modify_tv_back).setOnClickListener(this);

		completeButton = findViewById(R.id.modify_tv_complete);
		completeButton.setOnClickListener(this);
		// Starts disabled; only PasswordWatcher enables it, once all three fields have text.
		completeButton.setEnabled(false);

		confirmPassword = findViewById(R.id.modify_edt_reset_pass);
		// Each field gets the default typeface and a password transformation, so input is masked.
		confirmPassword.setTypeface(Typeface.DEFAULT);
		confirmPassword.setTransformationMethod(new PasswordTransformationMethod());

		newPassword = findViewById(R.id.modify_edt_new_pass);
		newPassword.setTypeface(Typeface.DEFAULT);
		newPassword.setTransformationMethod(new PasswordTransformationMethod());

		currentPassword = findViewById(R.id.modify_edt_current_pass);
		currentPassword.setTypeface(Typeface.DEFAULT);
		currentPassword.setTransformationMethod(new PasswordTransformationMethod());

		// Each field gets its own watcher instance, but every instance checks all three fields, so
		// a change to any one re-evaluates the button.
		confirmPassword.addTextChangedListener(new PasswordWatcher());
		newPassword.addTextChangedListener(new PasswordWatcher());
		currentPassword.addTextChangedListener(new PasswordWatcher());
	}

	protected ModifyPasswordPresenter newPresenter() {
		return new ModifyPasswordPresenter(this);
	}

	@Override
	public void showLoading() {
		ProgressDialogManager.getInstance(this).showLoading();
	}

	@Override
	public void hideLoading() {
		ProgressDialogManager.getInstance(this).hideLoading();
	}
	@Override
	public void onError(BaseResult resultItem) {
		// No message is shown here; the user is sent straight to login.
		AppUtils.redirectToLogin(this);
	}
	@Override
	public void onChangeFailed(BaseResult resultItem) {
		// Falls back to the generic data_error string when the server gives no message.
		ProgressDialogManager.getInstance(this).showToast(resultItem.getErrorMessage() == null ? ResourceUtils
				.getString(ModifyPasswordAct.this, R.string.data_error) : resultItem.getErrorMessage());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_tv_back:// 返回
			finish();
			break;

		case R.id.modify_tv_complete:// 确认修改
			// The activity does not compare the new and confirmation values; it sends both and
			// relies on the presenter's result.
			Map<String, String> params = new HashMap<>();
			params.put("oldPassword", AppUtils.getText(currentPassword));
			params.put("newPassword", AppUtils.getText(newPassword));
			params.put("newPasswordConfirm", AppUtils.getText(confirmPassword));
			((ModifyPasswordPresenter) presenter).modifyPassword(params);
			break;
		}
	}

	@Override
	public void onPasswordChanged(String message) {
		ProgressDialogManager.getInstance(this).showToast(ResourceUtils.getString(this, R.string.modify_pass_success));
		// Finishing after the redirect removes this screen from the back stack.
		AppUtils.redirectToLogin(this);
		finish();
	}

	/**
	 * 密码输入监听，三项都填写后启用完成按钮
	 */
	private class PasswordWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only non-emptiness is checked; clearing any field disables the button again and
			// switches it back to the disabled colour.
			if (confirmPassword.length() > 0 && newPassword.length() > 0 && currentPassword.length() > 0) {
				completeButton.setEnabled(true);
				completeButton.setTextColor(ResourceUtils.getColor(ModifyPasswordAct.this, R.color.color_03BC01));
			} else {
				completeButton.setTextColor(ResourceUtils.getColor(ModifyPasswordAct.this, R.color.color_8E8E93));
				completeButton.setEnabled(false);
			}
		}
	}
}
