package com.valredex.view;

import android.graphics.Bitmap;

import com.valredex.bean.result.BaseResult;

/**
 * Password reset callbacks: the captcha, the SMS code step (its spinner, sent or failed) and the
 * reset's outcome.
 */
public interface BitmapView extends BaseView {
    void showCaptcha(Bitmap bitmap);

    void onSendCodeFailed(BaseResult<?> result);
    void onResetFailed(BaseResult<?> result);
    void onCaptchaFailed(BaseResult<?> result);

    void showSending();
    void hideSending();
    void onCodeSent();
    void onPasswordReset();
}
