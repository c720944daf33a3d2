/*
 * Account requests made before a session exists. Each method passes the caller's params untouched
 * to one cookie-based endpoint through the inherited request, so replies reach the callback on the
 * main thread until the activity is destroyed.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Account requests made before login (login, captcha, register, password reset); all go to
 * /usercenter with the session cookie.
 */
public class MultiRequestPresenter extends BaseHttpPresenter {

    public MultiRequestPresenter(BaseActivity activity) {
        super(activity);
    }

    /** Login; the reply is a UserResult. */
    public void login(Map<String, String> params, ResultCallback callback) {
        // Nothing is saved here; storing the session from the reply is up to the caller.
        request(createService(false).login(params), callback);
    }

    /** Captcha image; the reply is an ImgCodeResult. */
    public void getCaptcha(Map<String, String> params, ResultCallback callback) {
        request(createService(false).getAppCaptcha(params), callback);
    }

    /** Sets the new password with the SMS code. */
    public void resetPassword(Map<String, String> params, ResultCallback callback) {
        // Expects the code sent by sendResetPwdCode, so that call comes first.
        request(createService(false).resetPassword(params), callback);
    }

    /** Sends the password reset SMS code. */
    public void sendResetPwdCode(Map<String, String> params, ResultCallback callback) {
        request(createService(false).sendResetPwdCode(params), callback);
    }

    /** Register; the reply is a UserResult. */
    public void register(Map<String, String> params, ResultCallback callback) {
        request(createService(false).registerApp(params), callback);
    }

    /** Sends the register SMS code. */
    public void sendRegisterCode(Map<String, String> params, ResultCallback callback) {
        // Pairs with register in the same way: this call sends the code that register then uses.
        request(createService(false).sendRegisterCode(params), callback);
    }
}
