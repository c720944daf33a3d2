package com.valredex.view;

import com.valredex.bean.result.BaseResult;

/**
 * Register callbacks: the SMS code step (its spinner, sent or failed) and the register outcome.
 */
public interface ActionView extends BaseView {
    void showSending();
    void hideSending();
    void onCodeSent();
    void onRegistered();
    void onSendCodeFailed(BaseResult<?> result);
    void onRegisterFailed(BaseResult<?> result);
}
