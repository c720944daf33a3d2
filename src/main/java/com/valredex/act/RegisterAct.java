/*
 * Runs a two-step phone registration screen. Step one validates the phone number and asks the
 * RegisterPresenter to send a verification code. The presenter's results come back through the
 * ActionView callbacks here. On success, onCodeSent swaps the first layout for the second and
 * starts a 60-second TickCountDownTimer, with this activity as its CountdownCallback, which locks
 * and relabels the resend text. Step two validates the code, nickname and password in that order
 * and submits them with the phone. onRegistered then opens GestureSetAct and closes this screen,
 * while the back control returns from step two to step one and exits only from step one.
 */
package com.valredex.act;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.RegisterPresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.CountdownCallback;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.common.ResourceUtils;
import com.valredex.util.StringUtils;
import com.valredex.util.TickCountDownTimer;
import com.valredex.view.ActionView;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterAct extends BaseActivity implements View.OnClickListener, ActionView, CountdownCallback {
    /**
     * Tag values stored on showPwdImage to record whether the password is masked (close) or
     * visible (open). onClick compares the tag with these strings to decide which way to toggle,
     * and the back handler resets it to STATE_CLOSE.
     */
    private static final String STATE_CLOSE = "close";
    private static final String STATE_OPEN = "open";
    private static final String TAG = RegisterAct.class.getSimpleName();

    /** 验证码输入框 */
    private EditText msgCodeEdit;
    /** 清除手机号 */
    private ImageView clearPhoneImage;
    /** 倒计时计时器 */
    private TickCountDownTimer countDownTimer;
    /** 昵称输入框 */
    private EditText nickNameEdit;
    /** 发送验证码进度条 */
    private ProgressBar sendMsgProgress;
    /** 手机号码输入框 */
    private EditText phoneEdit;
    /** 根视图 */
    private View rootLayout;
    /** 控制密码显示 */
    private ImageView showPwdImage;

    /** 提交注册进度条 */
    private ProgressBar commitProgress;
    /** 发送验证码 */
    private TextView sendMsgText;
    /** 第二步布局 */
    private View nextLayout;
    /** 密码输入框 */
    private EditText pwdEdit;
    /** 清除验证码 */
    private ImageView clearMsgCodeImage;
    /** 清除昵称 */
    private ImageView clearNickNameImage;
    /** 发送验证码描述 */
    private TextView sendDescText;
    /** 清除密码 */
    private ImageView clearPwdImage;
    /** 手机号码分割线 */
    private View phoneLine;
    /** 验证码分割线 */
    private View msgCodeLine;
    /** 昵称分割线 */
    private View nickNameLine;
    /** 密码分割线 */
    private View pwdLine;
    /** 第一步布局 */
    private View firstLayout;

    /**
     * Delegates to newPresenter. Because that method is protected, a subclass can override it to
     * change the presenter built here.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);

        // initViews must run after setContentView, since every lookup in it needs the inflated
        // act_register layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null until the first code is sent, so it is only cancelled if a countdown
        // was ever started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Looks up every view and registers this activity as the click handler for the back, next,
     * commit, resend and clear controls. Gives each of the four inputs a TextWatcher and a focus
     * listener that drive its clear icon, starts the password masked, and builds the agreement
     * line from four spans.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.register_tv_back).setOnClickListener(this);
        rootLayout = findViewById(R.id.register_layout_root);
        rootLayout.setOnClickListener(this);
        firstLayout = findViewById(R.id.register_layout_first);
        sendMsgProgress = findViewById(R.id.register_pb_sendMsg);
        findViewById(R.id.register_btn_next).setOnClickListener(this);
        phoneLine = findViewById(R.id.register_v_phoneLine);
        clearPhoneImage = findViewById(R.id.register_img_clearPhone);
        clearPhoneImage.setOnClickListener(this);
        phoneEdit = findViewById(R.id.register_et_phone);
        // While the phone field has text, its clear icon is shown. When the field becomes empty,
        // the icon is hidden and the divider goes back to color_DEDEDE, which removes the
        // color_DF4445 error colour that checkPhone sets on failure.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!phoneEdit.getText().toString().equals("")) {
                    clearPhoneImage.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImage.setVisibility(View.GONE);
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The clear icon stays visible only while the field both has focus and holds text. Losing
        // focus hides it even when text remains, so an unfocused field never offers a clear icon.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!phoneEdit.getText().toString().equals("")) {
                    if (hasFocus) {
                        clearPhoneImage.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneImage.setVisibility(View.GONE);
                    }
                } else {
                    clearPhoneImage.setVisibility(View.GONE);
                }
            }
        });
        nextLayout = findViewById(R.id.register_layout_next);
        sendDescText = findViewById(R.id.register_tv_sendDesc);
        TextView agreeTV = findViewById(R.id.register_tv_agreement);
        // A transparent highlight colour stops a tapped ClickableSpan from showing a coloured
        // selection background over the agreement text.
        agreeTV.setHighlightColor(ResourceUtils.getColor(this, android.R.color.transparent));
        agreeTV.setOnClickListener(this);
        commitProgress = findViewById(R.id.register_pb_commit);
        findViewById(R.id.register_btn_commit).setOnClickListener(this);
        sendMsgText = findViewById(R.id.register_tv_sendMsg);
        sendMsgText.setOnClickListener(this);
        msgCodeLine = findViewById(R.id.register_v_msgCodeLine);
        clearMsgCodeImage = findViewById(R.id.register_img_clearMsgCode);
        clearMsgCodeImage.setOnClickListener(this);
        msgCodeEdit = findViewById(R.id.register_et_msgCode);
        // Same show/hide and divider-reset rule as the phone field, applied to the code field and
        // msgCodeLine.
        msgCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!msgCodeEdit.getText().toString().equals("")) {
                    clearMsgCodeImage.setVisibility(View.VISIBLE);
                } else {
                    clearMsgCodeImage.setVisibility(View.GONE);
                    msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same focus rule as the phone field: the code clear icon is visible only while the field
        // is focused and non-empty.
        msgCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!msgCodeEdit.getText().toString().equals("")) {
                    if (hasFocus) {
                        clearMsgCodeImage.setVisibility(View.VISIBLE);
                    } else {
                        clearMsgCodeImage.setVisibility(View.GONE);
                    }
                } else {
                    clearMsgCodeImage.setVisibility(View.GONE);
                }
            }
        });
        nickNameLine = findViewById(R.id.register_v_nickNameLine);
        clearNickNameImage = findViewById(R.id.register_img_clearNickName);
        clearNickNameImage.setOnClickListener(this);
        nickNameEdit = findViewById(R.id.register_et_nickName);
        // Same rule again for the nickname field, resetting nickNameLine to the neutral colour
        // once the field is emptied.
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!nickNameEdit.getText().toString().equals("")) {
                    clearNickNameImage.setVisibility(View.VISIBLE);
                } else {
                    clearNickNameImage.setVisibility(View.GONE);
                    nickNameLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!nickNameEdit.getText().toString().equals("")) {
                    if (hasFocus) {
                        clearNickNameImage.setVisibility(View.VISIBLE);
                    } else {
                        clearNickNameImage.setVisibility(View.GONE);
                    }
                } else {
                    clearNickNameImage.setVisibility(View.GONE);
                }
            }
        });
        pwdLine = findViewById(R.id.register_v_pwdLine);
        clearPwdImage = findViewById(R.id.register_img_clearPwd);
        clearPwdImage.setOnClickListener(this);
        showPwdImage = findViewById(R.id.register_img_showPwd);
        showPwdImage.setOnClickListener(this);
        // Starts masked, with the tag and closed-eye icon in the matching state. onClick and the
        // back handler keep the tag, the icon and the input type in step.
        showPwdImage.setTag(STATE_CLOSE);
        showPwdImage.setImageResource(R.drawable.pwd_uneye_icon);
        pwdEdit = findViewById(R.id.register_et_pwd);
        pwdEdit.setTypeface(Typeface.DEFAULT);
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Unlike the other three watchers, this one only toggles the clear icon and leaves
        // pwdLine's colour as it is.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!pwdEdit.getText().toString().equals("")) {
                    clearPwdImage.setVisibility(View.VISIBLE);
                } else {
                    clearPwdImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!pwdEdit.getText().toString().equals("")) {
                    if (hasFocus) {
                        clearPwdImage.setVisibility(View.VISIBLE);
                    } else {
                        clearPwdImage.setVisibility(View.GONE);
                    }
                } else {
                    clearPwdImage.setVisibility(View.GONE);
                }
            }
        });
        // Builds the agreement line from four strings in display order: title, service agreement,
        // "and", then privacy agreement. Each part is wrapped in its own AgreementSpan, which
        // picks its colour and click action by matching its text.
        SpannableString titlePart = new SpannableString(ResourceUtils.getString(this, R.string.register_str_title));
        SpannableString servicePart = new SpannableString(ResourceUtils.getString(this, R.string.register_str_server_agreement));
        SpannableString andPart = new SpannableString(ResourceUtils.getString(this, R.string.register_str_and));
        SpannableString privacyPart = new SpannableString(ResourceUtils.getString(this, R.string.register_str_privacy_agreement));
        AgreementSpan serviceSpan = new AgreementSpan(ResourceUtils.getString(this, R.string.register_str_server_agreement));
        AgreementSpan privacySpan = new AgreementSpan(ResourceUtils.getString(this, R.string.register_str_privacy_agreement));
        AgreementSpan andSpan = new AgreementSpan(ResourceUtils.getString(this, R.string.register_str_and));
        AgreementSpan titleSpan = new AgreementSpan(ResourceUtils.getString(this, R.string.register_str_title));
        // Each span runs from 0 to the full length of its resource string, so it covers the whole
        // SpannableString built from that same resource.
        servicePart.setSpan(serviceSpan, 0, ResourceUtils.getString(this, R.string.register_str_server_agreement).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyPart.setSpan(privacySpan, 0, ResourceUtils.getString(this, R.string.register_str_privacy_agreement).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        andPart.setSpan(andSpan, 0, ResourceUtils.getString(this, R.string.register_str_and).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titlePart.setSpan(titleSpan, 0, ResourceUtils.getString(this, R.string.register_str_title).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreeTV.append(titlePart);
        agreeTV.append(servicePart);
        agreeTV.append(andPart);
        agreeTV.append(privacyPart);
        // LinkMovementMethod is what routes taps on the text to ClickableSpan.onClick. Without it,
        // the agreement spans would draw but never open anything.
        agreeTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * onClick and requestMsgCode cast the presenter to RegisterPresenter, so any override must
     * keep returning that type.
     */
    protected RegisterPresenter newPresenter() {
        return new RegisterPresenter(this);
    }

    /**
     * Shows the send-code spinner and calls showTransparent. hideSending undoes both.
     */
    @Override
    public void showSending() {
        sendMsgProgress.setVisibility(View.VISIBLE);
        ProgressDialogManager.getInstance(this).showTransparent();
    }

    @Override
    public void hideSending() {
        sendMsgProgress.setVisibility(View.GONE);
        ProgressDialogManager.getInstance(this).hideTransparent();
    }

    @Override
    public void onCodeSent() {
        // Moves to step two and fills the description by formatting the entered phone into
        // msg_sended_phone_desc, parsed as HTML. The resend control also goes through
        // requestMsgCode and ends here, so every successful send restarts the countdown.
        firstLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.VISIBLE);
        sendDescText.setText(Html.fromHtml(String.format(getString(R.string.msg_sended_phone_desc), AppUtils.getText(phoneEdit))));
        // 开始倒计时
        startCountdown();
    }

    @Override
    public void onSendCodeFailed(BaseResult result) {
        // Shows the error text that AppUtils.getErrorText derives from the result and stays on
        // step one, so the user can correct the number and retry.
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
    }

    @Override
    public void onRegistered() {
        // Shows the success tip, opens GestureSetAct, and finishes this activity so that going
        // back from the next screen does not return to registration.
        new TipPopup().showSuccessTip(this, getString(R.string.register_str_success));
        startActivity(new Intent(this, GestureSetAct.class));
        finish();
    }

    @Override
    public void onRegisterFailed(BaseResult result) {
        // Leaves the entered fields untouched, so the user can resubmit after reading the error
        // toast.
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
    }

    /**
     * Shows the commit spinner and calls showTransparent. hideLoading undoes both.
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

    /**
     * Empty: on this screen, only onSendCodeFailed and onRegisterFailed turn a BaseResult into a
     * message.
     */
    @Override
    public void onError(BaseResult result) {

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Locks the resend text on every tick, and only onFinish unlocks it. The label uses whole
        // seconds by integer division, so for example 59,400 ms shows "59s".
        sendMsgText.setClickable(false);
        sendMsgText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        // When the countdown ends, the label changes to the resend text and becomes tappable
        // again, which routes to requestMsgCode.
        sendMsgText.setText(getString(R.string.msg_code_reSend));
        sendMsgText.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Ids without a case fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.register_tv_back:
                // In step two, back clears the code, nickname and password, re-masks the password,
                // resets the eye toggle and shows step one again. The phone number is kept, and a
                // running countdown is left alone until the next send restarts it.
                if (nextLayout.getVisibility() == View.VISIBLE) {
                    msgCodeEdit.setText("");
                    nickNameEdit.setText("");
                    pwdEdit.setText("");
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwdImage.setTag(STATE_CLOSE);
                    showPwdImage.setImageResource(R.drawable.pwd_uneye_icon);
                    nextLayout.setVisibility(View.GONE);
                    firstLayout.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.register_layout_root:
                // Tapping the background hides the keyboard and all four clear icons. It then
                // gives focus to the root layout so that no input keeps focus.
                AppUtils.hideKeyboard(this);
                clearPhoneImage.setVisibility(View.GONE);
                clearMsgCodeImage.setVisibility(View.GONE);
                clearNickNameImage.setVisibility(View.GONE);
                clearPwdImage.setVisibility(View.GONE);
                AppUtils.focusView(rootLayout);
                break;
            case R.id.register_img_clearPhone:
                // The icon is only visible while its field is focused, and this check ignores a
                // tap that arrives without focus. After clearing, the divider goes back to the
                // neutral colour, like the watcher does.
                if (phoneEdit.hasFocus()) {
                    phoneEdit.getText().clear();
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                }
                break;
            case R.id.register_btn_next:
                // Next and resend share requestMsgCode. While the countdown runs, onTick keeps the
                // resend text unclickable.
                requestMsgCode();
                break;
            case R.id.register_tv_sendMsg:
                requestMsgCode();
                break;
            case R.id.register_img_clearMsgCode:
                if (msgCodeEdit.hasFocus()) {
                    msgCodeEdit.getText().clear();
                    msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                }
                break;
            case R.id.register_img_clearNickName:
                if (nickNameEdit.hasFocus()) {
                    nickNameEdit.getText().clear();
                    nickNameLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
                }
                break;
            case R.id.register_img_showPwd:
                // Switches between the visible and masked password input types and swaps the tag
                // and icon to match. Changing the input type can move the cursor, so it is placed
                // back at the end of the current text.
                if (((String) showPwdImage.getTag()).equals(STATE_CLOSE)) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEdit.setSelection(AppUtils.getText(pwdEdit).length());
                    showPwdImage.setTag(STATE_OPEN);
                    showPwdImage.setImageResource(R.drawable.pwd_eye_icon);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEdit.setSelection(AppUtils.getText(pwdEdit).length());
                    showPwdImage.setTag(STATE_CLOSE);
                    showPwdImage.setImageResource(R.drawable.pwd_uneye_icon);
                }
                break;
            case R.id.register_img_clearPwd:
                // Clears only when the password field is focused. Unlike the other clear icons, it
                // does not recolour pwdLine.
                if (pwdEdit.hasFocus()) {
                    pwdEdit.getText().clear();
                }
                break;
            case R.id.register_btn_commit:
                // Runs the checks in order: code, then nickname, then password. The first one that
                // fails stops the rest, so only one field is flagged, focused and toasted at a
                // time. The phone is read again from phoneEdit without being re-validated here.
                if (checkMsgCode()) {
                    if (checkNickName()) {
                        if (checkPassword()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("mobile", AppUtils.getText(phoneEdit));
                            params.put("nickName", AppUtils.getText(nickNameEdit));
                            params.put("password", AppUtils.getText(pwdEdit));
                            params.put("vaildCode", AppUtils.getText(msgCodeEdit));
                            params.put("source", AppUtils.getAppType());
                            ((RegisterPresenter) presenter).register(params);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /** 检查手机号 */
    private boolean checkPhone() {
        // A blank number, or one that fails AppUtils.isPhoneNumber, focuses the field, turns its
        // divider red, shows a toast and returns false. A valid number resets the divider to
        // neutral.
        String phone = AppUtils.getText(phoneEdit);
        if (StringUtils.isBlank(phone) || !AppUtils.isPhoneNumber(phone)) {
            phoneEdit.requestFocus();
            phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
            ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_phone));
            return false;
        } else {
            phoneLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        }
        return true;
    }

    /** 检查验证码 */
    private boolean checkMsgCode() {
        // Only blank input is rejected; the code's length and format are not checked here. The
        // failure and success handling match checkPhone, applied to msgCodeLine.
        if (StringUtils.isBlank(AppUtils.getText(msgCodeEdit))) {
            msgCodeEdit.requestFocus();
            msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
            ProgressDialogManager.getInstance(this).showToast(getString(R.string.register_str_input_msgCode));
            return false;
        } else {
            msgCodeLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        }
        return true;
    }

    /** 检查昵称 */
    private boolean checkNickName() {
        // Same blank-only check for the nickname, using nickNameLine and its own prompt string.
        if (StringUtils.isBlank(AppUtils.getText(nickNameEdit))) {
            nickNameEdit.requestFocus();
            nickNameLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
            ProgressDialogManager.getInstance(this).showToast(getString(R.string.register_str_input_nickName));
            return false;
        } else {
            nickNameLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        }
        return true;
    }

    /** 检查密码 */
    private boolean checkPassword() {
        // Same blank-only check for the password, using pwdLine and the login screen's password
        // prompt string.
        if (StringUtils.isBlank(AppUtils.getText(pwdEdit))) {
            pwdEdit.requestFocus();
            pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DF4445));
            ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_pwd));
            return false;
        } else {
            pwdLine.setBackgroundColor(getResources().getColor(R.color.color_DEDEDE));
        }
        return true;
    }

    /** 开始倒计时 */
    private void startCountdown() {
        // Cancels any earlier timer before creating the new one, so that two timers never drive
        // sendMsgText at once after a resend.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 按钮状态倒计时器
        countDownTimer = new TickCountDownTimer((1 * 60 * 1000), (1 * 1000), this);
        countDownTimer.start();
    }

    /** 请求短信验证码 */
    private void requestMsgCode() {
        // Sends the request only when checkPhone passes. The request carries just the mobile
        // number and the app type as source.
        if (checkPhone()) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", AppUtils.getText(phoneEdit));
            params.put("source", AppUtils.getAppType());
            ((RegisterPresenter) presenter).sendCode(params);
        }
    }

    /**
     * Marks one part of the agreement line. It identifies its part by comparing its stored text
     * with the string resources each time it draws or is clicked, so if two resources had the same
     * text, the first matching branch would win.
     */
    private class AgreementSpan extends ClickableSpan {
        private String text;

        private AgreementSpan(String text) {
            super();
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call super, so ClickableSpan's default link colour and underline are not
            // applied. The two agreement parts get color_007AFF, the title and "and" get
            // color_000000, and any other text keeps the paint as it was.
            if (text.equals(ResourceUtils.getString(RegisterAct.this, R.string.register_str_server_agreement))) {
                ds.setColor(ResourceUtils.getColor(RegisterAct.this, R.color.color_007AFF));
            } else if (text.equals(ResourceUtils.getString(RegisterAct.this, R.string.register_str_privacy_agreement))) {
                ds.setColor(ResourceUtils.getColor(RegisterAct.this, R.color.color_007AFF));
            } else if (text.equals(ResourceUtils.getString(RegisterAct.this, R.string.register_str_title)) || text.equals(ResourceUtils.getString(RegisterAct.this, R.string.register_str_and))) {
                ds.setColor(ResourceUtils.getColor(RegisterAct.this, R.color.color_000000));
            }
        }

        @Override
        public void onClick(View view) {
            // Only the service and privacy parts open a web page; clicks on the title and "and"
            // parts do nothing. Each page title is a substring of its own resource string, so that
            // string must be long enough for the given end index or substring throws.
            if (text.equals(ResourceUtils.getString(RegisterAct.this, R.string.register_str_server_agreement))) {
                // 打开服务协议
                AppUtils.openWebPage(RegisterAct.this, "https://www.service.example//agreement.html", ResourceUtils.getString(RegisterAct.this, R.string.register_str_server_agreement).substring(2, 7), 1);
            } else if (text.equals(ResourceUtils.getString(RegisterAct.this, R.string.register_str_privacy_agreement))) {
                // 打开隐私政策
                AppUtils.openWebPage(RegisterAct.this, "https://www.policy-site.example/policy.html", ResourceUtils.getString(RegisterAct.this, R.string.register_str_privacy_agreement).substring(2, 6), 1);
            }
        }
    }
}
