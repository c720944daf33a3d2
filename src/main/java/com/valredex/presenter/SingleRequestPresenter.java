/*
 * Fetches the logged-in user's info on the cookie-based service each time it is called, and the
 * inherited request delivers the reply on the main thread.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Loads the current user's info.
 */
public class SingleRequestPresenter extends BaseHttpPresenter {

    public SingleRequestPresenter(BaseActivity activity) {
        super(activity);
    }

    /** The reply is a UserInfoResult. */
    public void getUserInfo(Map<String, String> params, ResultCallback callback) {
        request(createService(false).getUserInfo(params), callback);
    }
}
