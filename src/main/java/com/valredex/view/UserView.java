package com.valredex.view;

import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;

/**
 * Settings callbacks: the cache size in bytes, and the user's info or its failure.
 */
public interface UserView extends BaseView {
    void showCacheSize(long size);
    void showUser(User user);
    void onUserResult(BaseResult<?> result);
}
