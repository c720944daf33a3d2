/*
 * Login screen that checks the account and password fields locally and sends the credentials, with
 * device details, to LoginPresenter. The commit button runs checkAccount, checkPassword and
 * checkImgCode in that order and stops at the first failure. Each failing check paints its
 * underline in the failure color and shows a toast. After a failed login with status 5, or any
 * failure while the captcha row is visible, the row is shown and a new captcha is fetched under a
 * fresh randomCode, which the next login sends back. onLoginResult routes on the code it receives,
 * and returning from a successful password reset clears both fields.
 */
package com.valredex.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valredex.MyApplication;
import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.LoginPresenter;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.LoginView;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.AppUtils;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 登录界面
 * 
 * 
 */
public class LoginAct extends BaseActivity implements OnClickListener, LoginView {
	private static final String TAG = LoginAct.class.getSimpleName();
	/**
	 * Request code for the password reset screen; onActivityResult clears the fields only for this
	 * code with RESULT_OK.
	 */
	private static final int REQUEST_FORGET_PWD = 1;

	private View rootLayout;
	private ProgressBar loadingBar;
	private EditText accountInput;
	private EditText pwdInput;
	private ImageView clearAccountButton;
	private ImageView clearPwdButton;
	/**
	 * These underlines sit beneath the inputs: color_DF4445 marks a failed check and color_DEDEDE
	 * is the normal state.
	 */
	private View accountLine;
	private View pwdLine;
	/**
	 * The captcha row's visibility decides whether checkImgCode tests anything and whether the
	 * captcha params are sent.
	 */
	private View imgCodeLayout;
	private EditText imgCodeInput;
	private View imgCodeLine;
	private ImageView imgCodeView;

	/**
	 * Key the latest captcha was fetched under; refreshImgCode replaces it, and login sends it
	 * along with the typed code.
	 */
	private String randomCode;

	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initViews();
	}

	@Override
	protected void initViews() {
		loadingBar = findViewById(R.id.login_pb_loading);
		imgCodeLayout = findViewById(R.id.login_layout_imgCode);
		findViewById(R.id.login_btn_commit).setOnClickListener(this);
		accountLine = findViewById(R.id.login_v_accountLine);
		pwdLine = findViewById(R.id.login_v_pwdLine);
		imgCodeLine = findViewById(R.id.login_v_ImgCodeLine);
		clearAccountButton = findViewById(R.id.login_img_clearAccount);
		clearPwdButton = findViewById(R.id.login_img_clearPwd);
		imgCodeView = findViewById(R.id.login_img_code);
		clearAccountButton.setOnClickListener(this);
		clearPwdButton.setOnClickListener(this);
		imgCodeView.setOnClickListener(this);
		findViewById(R.id.login_tv_forgetPwd).setOnClickListener(this);
		findViewById(R.id.login_tv_register).setOnClickListener(this);
		rootLayout = findViewById(R.id.login_layout_root);
		rootLayout.setOnClickListener(this);

		accountInput = findViewById(R.id.login_et_account);
		// Prefills the stored account and puts the cursor at its end.
		String account = AppPrefs.getUserAccount();
		if (StringUtils.isNotBlank(account)) {
			accountInput.setText(account);
			accountInput.setSelection(account.length());
		}
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the field hides the clear icon and resets the underline, for example
				// after a failed check turned it to the failure color.
				if (!accountInput.getText().toString().equals("")) {
					clearAccountButton.setVisibility(View.VISIBLE);
				} else {
					clearAccountButton.setVisibility(View.GONE);
					accountLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}
		});
		// Leaving a non-empty field runs checkAccount at once, which can show a toast before any
		// submit, while gaining focus resets both underlines.
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!accountInput.getText().toString().equals("")) {
					if (hasFocus) {
						resetLineColors();
						clearAccountButton.setVisibility(View.VISIBLE);
					} else {
						clearAccountButton.setVisibility(View.GONE);
						checkAccount();
					}
				} else {
					resetLineColors();
					clearAccountButton.setVisibility(View.GONE);
				}
			}
		});

		pwdInput = findViewById(R.id.login_et_pwd);
		pwdInput.setTypeface(Typeface.DEFAULT);
		pwdInput.setTransformationMethod(new PasswordTransformationMethod());
		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!pwdInput.getText().toString().equals("")) {
					clearPwdButton.setVisibility(View.VISIBLE);
				} else {
					clearPwdButton.setVisibility(View.GONE);
					pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}
		});
		// Unlike the account field, leaving the password field runs no check; it only resets both
		// underlines and hides the icon.
		pwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!pwdInput.getText().toString().equals("")) {
					if (hasFocus)
						clearPwdButton.setVisibility(View.VISIBLE);
					else {
						resetLineColors();
						clearPwdButton.setVisibility(View.GONE);
					}
				} else
					clearPwdButton.setVisibility(View.GONE);
			}
		});
		imgCodeInput = findViewById(R.id.login_et_imgCode);
	}

	protected LoginPresenter newPresenter() {
		return new LoginPresenter(this);
	}

	@Override
	public void onLoginResult(int what) {
		switch (what) {
			case 100:
				startActivity(new Intent(this, GestureSetAct.class));
				break;
			case 101:
				startActivity(new Intent(this, ProjectListAct.class));
				finish();
				break;
			case 102:
				ProgressDialogManager.getInstance(this).showToast(getString(R.string.gesture_str_unvalid));
				break;
		}
	}

	@Override
	public void onLoginFailed(BaseResult errorResult) {
		Logger.log(TAG, "failed_result:" + errorResult.getStatus());
		// Once the captcha row is visible, every later failure keeps it shown and fetches a new
		// image under a new randomCode.
		if (errorResult.getStatus() == 5 || imgCodeLayout.getVisibility() == View.VISIBLE) {
			new TipPopup().showErrorTip(this, AppUtils.getErrorText(this, errorResult));
			imgCodeLayout.setVisibility(View.VISIBLE);
			refreshImgCode();
		} else {
			ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, errorResult));
		}

	}

	@Override
	public void showLoading() {
		// The transparent overlay is shown together with the progress bar. hideLoading removes
		// both.
		loadingBar.setVisibility(View.VISIBLE);
		ProgressDialogManager.getInstance(this).showTransparent();
	}

	@Override
	public void hideLoading() {
		loadingBar.setVisibility(View.GONE);
		ProgressDialogManager.getInstance(this).hideTransparent();
	}

	@Override
	public void onError(BaseResult errorResult) {
	}

	@Override
	public void showCaptcha(Bitmap bitmap) {
		// Null or zero-width bitmaps are skipped, so the previous captcha stays on screen.
		if (bitmap != null && bitmap.getWidth() > 0) {
			imgCodeView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onCaptchaFailed(BaseResult result) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the background moves focus to the root, hides the keyboard and hides both
			// clear icons.
			case R.id.login_layout_root:
				AppUtils.focusView(rootLayout);
				AppUtils.hideKeyboard(this);
				clearAccountButton.setVisibility(View.GONE);
				clearPwdButton.setVisibility(View.GONE);
				break;
			case R.id.login_img_clearAccount:
				// The icon acts only while its field has focus, and clearing the field also resets
				// its underline.
				if (accountInput.hasFocus()) {
					accountInput.getText().clear();
					accountLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
				break;
			case R.id.login_img_clearPwd:
				if (pwdInput.hasFocus()) {
					pwdInput.getText().clear();
					pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
				break;
			case R.id.login_img_code:
				refreshImgCode();
				break;
			case R.id.login_btn_commit:
				// The && chain stops at the first failing check, so only one toast shows; for
				// example, a bad account skips the password check.
				if (checkAccount() && checkPassword() && checkImgCode()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", AppUtils.getText(accountInput));
					params.put("password", AppUtils.getText(pwdInput));
					params.put("source", AppUtils.getAppType());
					// Captcha values are added only while the row is visible, so a login sent
					// before any captcha request carries no randomCode.
					if (imgCodeLayout.getVisibility() == View.VISIBLE) {
						params.put("randomCode", randomCode);
						params.put("validateCode", AppUtils.getText(imgCodeInput));
					}
					// Device id, client type, app version and OS version go with every login
					// request.
					params.put("device_id", AppUtils.getDeviceId(MyApplication.getAppContext()));
					params.put("device_type", AppUtils.getClientType());
					params.put("app_version", AppUtils.getVersionName(MyApplication.getAppContext()));
					params.put("system", AppUtils.getOsVersion());

					((LoginPresenter) presenter).login(params);
				}
				break;
			case R.id.login_tv_forgetPwd:
				// Started for a result so that a successful reset can clear the fields in
				// onActivityResult.
				startActivityForResult(new Intent(this, ForgetPwdAct.class), REQUEST_FORGET_PWD);
				break;
			case R.id.login_tv_register:
				startActivity(new Intent(this, RegisterAct.class));
				break;
		}
	}

	/**
	 * Fails on blank text or on a string that is not a phone number.
	 */
	private boolean checkAccount() {
		String text = AppUtils.getText(accountInput);
		if (StringUtils.isBlank(text) || !AppUtils.isPhoneNumber(text)) {
			accountLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_phone));
			return false;
		}
		accountLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		return true;
	}

	private boolean checkPassword() {
		String pwd = AppUtils.getText(pwdInput);
		if (StringUtils.isBlank(pwd)) {
			pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_pwd));
			return false;
		}
		pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		return true;
	}

	/**
	 * Returns true straight away while the captcha row is hidden.
	 */
	private boolean checkImgCode() {
		if (imgCodeLayout.getVisibility() == View.VISIBLE) {
			String text = AppUtils.getText(imgCodeInput);
			if (StringUtils.isBlank(text)) {
				imgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
				ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_imgCode));
				return false;
			}
			imgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		}
		return true;
	}

	private void refreshImgCode() {
		// 去掉横线的UUID后再拼接八位固定数字
		randomCode = UUID.randomUUID().toString().replace("-", "") + "12345678";
		// The new key goes to the presenter; the image comes back in showCaptcha, or an error
		// comes back in onCaptchaFailed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("randomCode", randomCode);
		((LoginPresenter) presenter).loadLoginCaptcha(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FORGET_PWD && resultCode == RESULT_OK) {
			// After a reset the old credentials are cleared and focus returns to the account
			// field.
			accountInput.getText().clear();
			pwdInput.getText().clear();
			AppUtils.focusView(accountInput);
		}
	}

	/**
	 * Sets the account and password underlines to the normal color and leaves the captcha
	 * underline as it is.
	 */
	private void resetLineColors() {
		accountLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
	}

}
