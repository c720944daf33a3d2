package com.valredex.view;

import com.valredex.bean.result.BaseResult;

/**
 * Password change callbacks: the reply text on success, a BaseResult on failure.
 */
public interface StringResultView extends BaseView {
    void onPasswordChanged(String msg);
    void onChangeFailed(BaseResult<?> result);
}
