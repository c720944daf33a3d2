/*
 * Sends one password change through the inherited request, so the reply reaches the callback on
 * the main thread and is dropped after the activity is destroyed.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Changes the password of the logged-in user.
 */
public class FormPresenter extends BaseHttpPresenter {

    public FormPresenter(BaseActivity activity) {
        super(activity);
    }

    /** The reply is a BaseResult. */
    public void changePassword(Map<String, String> params, ResultCallback callback) {
        // false selects the service that sends the session cookie rather than signing.
        request(createService(false).changePassword(params), callback);
    }
}
