package com.valredex.view;

import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;

/**
 * The user id is set here as a long, while stored users keep string ids.
 */
public interface UserView extends BaseView {
    void setUserId(long userId);
    void showUser(User user);
    void onUserResult(BaseResult<?> result);
}
