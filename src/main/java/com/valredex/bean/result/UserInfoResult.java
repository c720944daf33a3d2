/*
 * Gson maps the reply's data object onto one User, which getData returns.
 */
package com.valredex.bean.result;

import com.valredex.bean.User;

/**
 * Adds a User payload to BaseResult; data stays null until set.
 */
public class UserInfoResult extends BaseResult {

    private User data;

    public User getData() {
        return data;
    }
}
