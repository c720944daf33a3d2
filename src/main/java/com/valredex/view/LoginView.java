/*
 * Callbacks through which the login screen receives its captcha image, the login outcome code and
 * the failures of login and captcha loading.
 */
package com.valredex.view;

import android.graphics.Bitmap;

import com.valredex.bean.result.BaseResult;

/**
 * Login screen callbacks: the captcha image, the login outcome code, and the login and captcha
 * failures as BaseResult.
 */
public interface LoginView extends BaseView {
    void showCaptcha(Bitmap bitmap);

    void onLoginResult(int code);

    void onLoginFailed(BaseResult<?> result);
    void onCaptchaFailed(BaseResult<?> result);
}
