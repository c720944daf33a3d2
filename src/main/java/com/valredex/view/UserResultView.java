package com.valredex.view;

import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;

/**
 * Shows the current user and reports a failed load as a BaseResult.
 */
public interface UserResultView extends BaseView {
    void showCurrentUser(User user);
    void onUserFailed(BaseResult<?> result);
}
