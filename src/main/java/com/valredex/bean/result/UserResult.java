/*
 * Gson maps the reply's data object onto one UserData, which getData returns as is.
 */
package com.valredex.bean.result;

import com.valredex.bean.UserData;

/**
 * Adds a UserData payload (sid, stoken, userInfo) to BaseResult; data stays null until set.
 */
public class UserResult extends BaseResult {

    private UserData data;

    public UserData getData() {
        return data;
    }
}
