/*
 * A two-step password reset screen. Step one takes a phone number and an image captcha:
 * refreshImgCode makes a new randomCode and loads the captcha with it, and verifyPhoneAndCode
 * sends that same randomCode, the phone and the typed code to request an SMS code. When onCodeSent
 * is called, the first panel is hidden, the second is shown and a 60-second countdown starts on
 * the send text. Step two takes the SMS code and the new password twice, then submits them through
 * the presenter. Presenter callbacks drive the progress indicators, toasts, panel switches and the
 * final finish with RESULT_OK.
 */
package com.valredex.act;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.ForgetPwdPresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.CountdownCallback;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.StringUtils;
import com.valredex.util.TickCountDownTimer;
import com.valredex.view.BitmapView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** 忘记密码 */
public class ForgetPwdAct extends BaseActivity implements View.OnClickListener, BitmapView, CountdownCallback {

	private static final String LOG_TAG = ForgetPwdAct.class.getSimpleName();

	/**
	 * Only one of firstLayout and nextLayout is visible at a time; onCodeSent, the back handler
	 * and the send-text handler swap them. rootLayout takes clicks outside the fields so they can
	 * dismiss the keyboard.
	 */
	private View rootLayout, firstLayout, nextLayout;
	private ImageView imgCodeView;

	/**
	 * Created only by startCountdown once a code is sent, so it is null until then; it is
	 * cancelled before each restart and in onDestroy.
	 */
	private TickCountDownTimer countDownTimer;
	/**
	 * Set only by refreshImgCode, and sent both with the captcha request and with sendResetCode,
	 * so each send request carries the token of the captcha most recently requested.
	 */
	private String randomCode;
	private EditText phoneEdit, msgCodeEdit, pwdEdit, imgCodeEdit, rePwdEdit;
	private View phoneLine, msgCodeLine, pwdLine, rePwdLine, imgCodeLine;
	private ImageView clearPhoneBtn, clearMsgCodeBtn, clearPwdBtn, clearRePwdBtn, clearImgCodeBtn;
	private ProgressBar sendMsgProgress, commitProgress;
	private TextView sendMsgText, sendDescText;

	/**
	 * The casts of presenter to ForgetPwdPresenter in this class depend on this always returning
	 * newPresenter().
	 */
	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget_pwd);
		// initViews must run before refreshImgCode, because the captcha callbacks write to
		// imgCodeView and the other view fields.
		initViews();
		refreshImgCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void initViews() {
		// top panel
		findViewById(R.id.forgetPwd_tv_back).setOnClickListener(this);

		// root
		rootLayout = findViewById(R.id.forgetPwd_layout_root);
		rootLayout.setOnClickListener(this);

		// first, 第一步校验手机号和图片验证码
		firstLayout = findViewById(R.id.forgetPwd_layout_first);
		sendMsgProgress = findViewById(R.id.forgetPwd_pb_sendMsg);
		findViewById(R.id.forgetPwd_btn_next).setOnClickListener(this);
		phoneLine = findViewById(R.id.forgetPwd_v_phoneLine);
		clearPhoneBtn = findViewById(R.id.forgetPwd_img_clearPhone);
		clearPhoneBtn.setOnClickListener(this);
		phoneEdit = findViewById(R.id.forgetPwd_et_phone);
		// Each field's watcher follows the same pattern: a non-empty field shows its clear button,
		// and an emptied field hides it and puts the underline back to the default colour, undoing
		// the error colour that a failed check sets.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!phoneEdit.getText().toString().equals("")) {
					clearPhoneBtn.setVisibility(View.VISIBLE);
				} else {
					clearPhoneBtn.setVisibility(View.GONE);
					// 恢复为默认状态
					phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The phone field is the only one checked when it loses focus. If it is non-empty on blur,
		// checkPhone runs and, on failure, requests focus back, colours the line and shows a
		// toast.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!phoneEdit.getText().toString().equals("")) {
					if (hasFocus) {
						clearPhoneBtn.setVisibility(View.VISIBLE);
					} else {
						clearPhoneBtn.setVisibility(View.GONE);
						checkPhone();
					}
				} else {
					clearPhoneBtn.setVisibility(View.GONE);
				}
			}
		});
		imgCodeView = findViewById(R.id.forgetPwd_img_code);
		imgCodeView.setOnClickListener(this);
		imgCodeLine = findViewById(R.id.forgetPwd_v_ImgCodeLine);
		clearImgCodeBtn = findViewById(R.id.forgetPwd_img_clearImgCode);
		clearImgCodeBtn.setOnClickListener(this);
		imgCodeEdit = findViewById(R.id.forgetPwd_et_imgCode);
		imgCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!imgCodeEdit.getText().toString().equals("")) {
					clearImgCodeBtn.setVisibility(View.VISIBLE);
				} else {
					clearImgCodeBtn.setVisibility(View.GONE);
					// 恢复为默认状态
					imgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Unlike the phone field, losing focus here only hides the clear button. An empty field
		// also has its underline reset, because the focus change may happen without any text edit.
		imgCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!imgCodeEdit.getText().toString().equals("")) {
					if (hasFocus) {
						clearImgCodeBtn.setVisibility(View.VISIBLE);
					} else {
						clearImgCodeBtn.setVisibility(View.GONE);
					}
				} else {
					clearImgCodeBtn.setVisibility(View.GONE);
					// 恢复为默认状态
					imgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}
		});

		// next, 第二步输入短信验证码和新密码
		nextLayout = findViewById(R.id.forgetPwd_layout_next);
		sendDescText = findViewById(R.id.forgetPwd_tv_sendDesc);
		commitProgress = findViewById(R.id.forgetPwd_pb_commit);
		findViewById(R.id.forgetPwd_btn_commit).setOnClickListener(this);
		sendMsgText = findViewById(R.id.forgetPwd_tv_sendMsg);
		sendMsgText.setOnClickListener(this);
		msgCodeLine = findViewById(R.id.forgetPwd_v_msgCodeLine);
		clearMsgCodeBtn = findViewById(R.id.forgetPwd_img_clearMsgCode);
		clearMsgCodeBtn.setOnClickListener(this);
		msgCodeEdit = findViewById(R.id.forgetPwd_et_msgCode);
		msgCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!msgCodeEdit.getText().toString().equals("")) {
					clearMsgCodeBtn.setVisibility(View.VISIBLE);
				} else {
					clearMsgCodeBtn.setVisibility(View.GONE);
					// 恢复为默认状态
					msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		msgCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!msgCodeEdit.getText().toString().equals("")) {
					if (hasFocus) {
						clearMsgCodeBtn.setVisibility(View.VISIBLE);
					} else {
						clearMsgCodeBtn.setVisibility(View.GONE);
					}
				} else {
					clearMsgCodeBtn.setVisibility(View.GONE);
				}
			}
		});
		pwdLine = findViewById(R.id.forgetPwd_v_pwdLine);
		clearPwdBtn = findViewById(R.id.forgetPwd_img_clearPwd);
		clearPwdBtn.setOnClickListener(this);
		pwdEdit = findViewById(R.id.forgetPwd_et_pwd);
		// Both password fields get their masking from PasswordTransformationMethod in code, with
		// the default typeface set first.
		pwdEdit.setTypeface(Typeface.DEFAULT);
		pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!pwdEdit.getText().toString().equals("")) {
					clearPwdBtn.setVisibility(View.VISIBLE);
				} else {
					clearPwdBtn.setVisibility(View.GONE);
					// 恢复为默认状态
					pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!pwdEdit.getText().toString().equals("")) {
					if (hasFocus) {
						clearPwdBtn.setVisibility(View.VISIBLE);
					} else {
						clearPwdBtn.setVisibility(View.GONE);
					}
				} else {
					clearPwdBtn.setVisibility(View.GONE);
				}
			}
		});
		rePwdLine = findViewById(R.id.forgetPwd_v_rePwdLine);
		clearRePwdBtn = findViewById(R.id.forgetPwd_img_clearRePwd);
		clearRePwdBtn.setOnClickListener(this);
		rePwdEdit = findViewById(R.id.forgetPwd_et_rePwd);
		rePwdEdit.setTypeface(Typeface.DEFAULT);
		rePwdEdit.setTransformationMethod(new PasswordTransformationMethod());
		rePwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!rePwdEdit.getText().toString().equals("")) {
					clearRePwdBtn.setVisibility(View.VISIBLE);
				} else {
					clearRePwdBtn.setVisibility(View.GONE);
					// 恢复为默认状态
					rePwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		rePwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!rePwdEdit.getText().toString().equals("")) {
					if (hasFocus) {
						clearRePwdBtn.setVisibility(View.VISIBLE);
					} else {
						clearRePwdBtn.setVisibility(View.GONE);
					}
				} else {
					clearRePwdBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * createPresenter returns this, and every cast of presenter to ForgetPwdPresenter relies on
	 * it, so an override must still return a ForgetPwdPresenter.
	 */
	protected ForgetPwdPresenter newPresenter() {
		return new ForgetPwdPresenter(this);
	}

	/**
	 * Shows the commit progress and transparent dialog; hideLoading hides both, so the two
	 * calls must stay paired.
	 */
	@Override
	public void showLoading() {
		commitProgress.setVisibility(View.VISIBLE);
		ProgressDialogManager.getInstance(this).showTransparent();
	}

	@Override
	public void hideLoading() {
		commitProgress.setVisibility(View.GONE);
		ProgressDialogManager.getInstance(this).hideTransparent();
	}

	@Override
	public void onError(BaseResult ret) {}

	/**
	 * Same pairing for the send-SMS step: hideSending undoes exactly what this shows.
	 */
	@Override
	public void showSending() {
		// 发送短信
		sendMsgProgress.setVisibility(View.VISIBLE);
		ProgressDialogManager.getInstance(this).showTransparent();
	}

	@Override
	public void hideSending() {
		// 发送短信
		sendMsgProgress.setVisibility(View.GONE);
		ProgressDialogManager.getInstance(this).hideTransparent();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCodeSent() {
		// 进入下一步, 发送短信成功后, 显示重置密码的界面
		firstLayout.setVisibility(View.GONE);
		nextLayout.setVisibility(View.VISIBLE);
		// The phone number is read back from phoneEdit, which stays filled during step two, and
		// placed into the resource string's format slot. Html.fromHtml renders any markup in that
		// string; the one-argument overload is why deprecation is suppressed.
		sendDescText.setText(Html.fromHtml(String.format(getString(R.string.msg_sended_phone_desc), AppUtils.getText(phoneEdit))));
		// Each successful send restarts the countdown from its full length.
		startCountdown();
	}

	@Override
	public void onSendCodeFailed(BaseResult ret) {
		// 刷新验证码
		refreshImgCode();
		// A failed send loads a new captcha and randomCode, but the typed image code stays in its
		// field, so the user must type the new image's code before sending again.
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, ret));
	}

	@Override
	public void onPasswordReset() {
		// 提交成功, 关闭该页面
		ProgressDialogManager.getInstance(this).showToast(getString(R.string.forgetPwd_str_success));
		// RESULT_OK tells the starting activity that the reset succeeded before this screen
		// closes.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onResetFailed(BaseResult ret) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, ret));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// 每秒触发
		sendMsgText.setClickable(false);
		// Integer division truncates, for example 59,800 ms shows "59s". Clickability is switched
		// off on every tick so the send text cannot be used while the countdown runs.
		sendMsgText.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		// Once the countdown ends, the send text shows the resend label and becomes tappable
		// again.
		sendMsgText.setText(getString(R.string.msg_code_reSend));
		sendMsgText.setClickable(true);
	}

	@Override
	public void showCaptcha(Bitmap bitmap) {
		// 加载图片后的回调
		if (bitmap != null && bitmap.getWidth() > 0) {
			imgCodeView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onCaptchaFailed(BaseResult ret) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, ret));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// root
		case R.id.forgetPwd_layout_root:
			// 点击主框体，隐藏键盘
			AppUtils.hideKeyboard(this);
			// All five clear buttons are hidden, whatever their field holds, before focus moves to
			// the root layout.
			clearPhoneBtn.setVisibility(View.GONE);
			clearImgCodeBtn.setVisibility(View.GONE);
			clearMsgCodeBtn.setVisibility(View.GONE);
			clearPwdBtn.setVisibility(View.GONE);
			clearRePwdBtn.setVisibility(View.GONE);
			AppUtils.focusView(rootLayout);
			break;
		// top panel
		case R.id.forgetPwd_tv_back:
			// 返回
			if (nextLayout.getVisibility() == View.VISIBLE) {
				// 隐藏重置密码框
				msgCodeEdit.setText("");
				pwdEdit.setText("");
				rePwdEdit.setText("");
				// The phone is kept; the image code was used by step one, so it is cleared and a
				// new captcha is fetched, as on resend.
				imgCodeEdit.setText("");
				// This undoes the panel swap from onCodeSent. refreshImgCode then makes a new
				// randomCode, so the next send in step one pairs with the new image.
				nextLayout.setVisibility(View.GONE);
				firstLayout.setVisibility(View.VISIBLE);
				refreshImgCode();

			} else {
				// 关闭找回密码框
				finish();
			}
			break;
		// first, 第一步校验手机号和图片验证码
		case R.id.forgetPwd_img_clearPhone:
			// 从第一步清除手机号
			if (phoneEdit.hasFocus()) {
				// Clearing only works while the field has focus, matching the focus listener that
				// shows the button only then. Clearing the text also triggers the watcher, which
				// hides the button.
				phoneEdit.getText().clear();
				// 恢复为默认状态
				phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
			}
			break;
		case R.id.forgetPwd_img_code:
			// 第一步刷新图片验证码
			refreshImgCode();
			break;
		case R.id.forgetPwd_img_clearImgCode:
			// 从第一步清除图片验证码
			if (imgCodeEdit.hasFocus()) {
				imgCodeEdit.getText().clear();
				// 恢复为默认状态
				imgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
			}
			break;
		case R.id.forgetPwd_btn_next:
			// 第一步验证手机号和图片验证码, 成功后进入第2步
			verifyPhoneAndCode();
			break;

		// next, 第二步输入短信验证码和新密码
		case R.id.forgetPwd_btn_commit:
			// 重置密码
			if (checkMsgCode() && checkPwd() && checkRePwd()) {
				// The checks short-circuit in order: SMS code, then password, then confirmation.
				// Only the first failing field is focused and marked, for example a blank SMS code
				// stops before the password checks. The phone goes as username, and both password
				// values are sent.
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", AppUtils.getText(phoneEdit));
				map.put("newPasswordConfirm", AppUtils.getText(rePwdEdit));
				map.put("newPassword", AppUtils.getText(pwdEdit));
				map.put("validCode", AppUtils.getText(msgCodeEdit));
				((ForgetPwdPresenter) presenter).resetPassword(map);
			}
			break;
		// This text does not request a new SMS itself. It returns to step one with cleared fields
		// and a new captcha, so a new code needs the captcha again through verifyPhoneAndCode.
		case R.id.forgetPwd_tv_sendMsg:
			// 第二步返回第一步并重新刷新图片验证码
			msgCodeEdit.setText("");
			pwdEdit.setText("");
			rePwdEdit.setText("");
			imgCodeEdit.setText("");
			nextLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.VISIBLE);
			refreshImgCode();
			break;
		case R.id.forgetPwd_img_clearMsgCode:
			// 从第二步清除消息验证码
			if (msgCodeEdit.hasFocus()) {
				msgCodeEdit.getText().clear();
				// 恢复为默认状态
				msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
			}
			break;
		case R.id.forgetPwd_img_clearPwd:
			// 第二步清除密码
			if (pwdEdit.hasFocus()) {
				pwdEdit.getText().clear();
				// 恢复为默认状态
				pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
			}
			break;
		case R.id.forgetPwd_img_clearRePwd:
			// 第二步清除确认密码
			if (rePwdEdit.hasFocus()) {
				rePwdEdit.getText().clear();
				// 恢复为默认状态
				rePwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
			}
			break;
		default:
			break;
		}
	}

	/** 校验手机号码 */
	private boolean checkPhone() {
		// The check fails when the phone is blank or AppUtils.isPhoneNumber rejects it. It is
		// called both when the field loses focus and by verifyPhoneAndCode.
		String phone = AppUtils.getText(phoneEdit);
		if (StringUtils.isBlank(phone) || !AppUtils.isPhoneNumber(phone)) {
			phoneEdit.requestFocus();
			phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_phone));
			return false;
		}
		// A passing check restores the underline, clearing any error colour from an earlier
		// failure.
		phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		return true;
	}

	/** 校验图片验证码，不为空即可 */
	private boolean checkImgCode() {
		// Only blankness is checked here; whether the code matches the image is left to the send
		// request.
		if (StringUtils.isBlank(AppUtils.getText(imgCodeEdit))) {
			imgCodeEdit.requestFocus();
			imgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_imgCode));
			return false;
		}
		imgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		return true;
	}

	/** 校验消息码 */
	private boolean checkMsgCode() {
		// The SMS code is checked only for being blank; its length and characters are not checked
		// here.
		if (StringUtils.isBlank(AppUtils.getText(msgCodeEdit))) {
			msgCodeEdit.requestFocus();
			msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.register_str_input_msgCode));
			return false;
		}
		msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		return true;
	}

	/** 校验登录密码，不为空即可 */
	private boolean checkPwd() {
		// Only blankness is checked; no length or strength rule is applied before submitting.
		if (StringUtils.isBlank(AppUtils.getText(pwdEdit))) {
			pwdEdit.requestFocus();
			pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_pwd));
			return false;
		}
		pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		return true;
	}

	/** 验证密码一致性 */
	private boolean checkRePwd() {
		// Blankness is checked first and gets its own toast. After that, the text must equal
		// pwdEdit exactly; for example "abc123" against "abc124" shows the mismatch toast and
		// focuses the confirm field.
		String rePwd = AppUtils.getText(rePwdEdit);
		if (StringUtils.isBlank(rePwd)) {
			rePwdEdit.requestFocus();
			rePwdLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.forgetPwd_str_confirm));
			return false;
		}
		if (!rePwd.equals(AppUtils.getText(pwdEdit))) {
			rePwdEdit.requestFocus();
			rePwdLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.forgetPwd_str_compare));
			return false;
		}
		// On success the underline is reset, the same as in the other checks.
		rePwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
		return true;
	}

	/** 启动倒计时 */
	private void startCountdown() {
		// Cancelling the old timer before replacing it keeps a single timer writing to sendMsgText
		// when a code is sent again.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// The total of 60000 ms and the interval of 1000 ms are passed with this activity as the
		// callback that receives onTick and onFinish.
		countDownTimer = new TickCountDownTimer(60000L, 1000L, this);
		countDownTimer.start();
	}

	/** 校验手机号和图片验证码成功后进入下一步 */
	private void verifyPhoneAndCode() {
		// checkPhone runs first and short-circuits, so a bad phone number is reported without
		// checking the image code. The request carries the same randomCode used to load the
		// captcha shown.
		if (checkPhone() && checkImgCode()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", AppUtils.getText(phoneEdit));
			map.put("validateCode", AppUtils.getText(imgCodeEdit));
			map.put("randomCode", randomCode);
			// The source value comes from AppUtils.getAppType and is sent along with the
			// credentials.
			map.put("source", AppUtils.getAppType());
			((ForgetPwdPresenter) presenter).sendResetCode(map);
		}
	}

	/** 刷新图片验证码 */
	private void refreshImgCode() {
		// UUID.toString gives 36 characters including 4 dashes. Removing the dashes leaves 32 hex
		// characters, and the fixed 8-character suffix makes 40 in all.
		randomCode = UUID.randomUUID().toString().replace("-", "") + "12345678";
		Map<String, String> map = new HashMap<String, String>();
		// The loaded image comes back through showCaptcha, and a failure through onCaptchaFailed,
		// which shows a toast.
		map.put("randomCode", randomCode);
		((ForgetPwdPresenter) presenter).loadCaptcha(map);
	}
}
