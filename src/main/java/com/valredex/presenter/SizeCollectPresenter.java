/*
 * Backs the settings screen. Reading and clearing the cache size run synchronously with the
 * activity as context, while the user info request goes through the inherited request.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Model of the settings screen: the user's info and the cache size.
 */
public class SizeCollectPresenter extends BaseHttpPresenter {

    public SizeCollectPresenter(BaseActivity activity) {
        super(activity);
    }

    /** Cache size in bytes (see AppCache). */
    public long getTotalSize() {
        return AppCache.getSize(activity);
    }

    /** Clears the cache and returns the size left. */
    public long clearAndGetSize() {
        AppCache.clear(activity);
        // The size is measured again after clearing instead of assumed to be zero, so anything the
        // clear left behind still shows.
        return AppCache.getSize(activity);
    }

    /** The reply is a UserInfoResult. */
    public void getUserInfo(Map<String, String> params, ResultCallback callback) {
        request(createService(false).getUserInfo(params), callback);
    }
}
