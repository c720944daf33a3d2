/*
 * Loads the current user's profile for UserInfoAct through the SingleRequestPresenter model. It
 * routes the result by status: 0 shows the user, status 3 with error 101015 goes to onError, and
 * any other status or a transport failure goes to onUserFailed. The loading state is shown before
 * the request and hidden before any of those calls.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.UserInfoAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.UserInfoResult;
import com.valredex.presenter.SingleRequestPresenter;

import java.util.Map;

public class UserInfoPresenter extends BasePresenter<UserInfoAct, SingleRequestPresenter> {

    public UserInfoPresenter(UserInfoAct view) {
        super(view);
    }

    @Override
    protected SingleRequestPresenter createModel() {
        return createUserInfoModel();
    }

    protected SingleRequestPresenter createUserInfoModel() {
        // attachView must run first, since it creates this model and sets the reference getView
        // reads.
        return new SingleRequestPresenter(view);
    }

    public void loadUserInfo(Map<String, String> values) {

        getView().showLoading();
        model.getUserInfo(values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = new Gson();
                UserInfoResult result = gson.fromJson(jsonString, UserInfoResult.class);

                getView().hideLoading();
                if (result.getStatus() == 0) {
                    getView().showCurrentUser(result.getData());

                } else if (result.getStatus() == 3
                        && result.getErrorCode() == 101015) {
                    getView().onError(result);

                } else {
                    getView().onUserFailed(result);
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().hideLoading();
                getView().onUserFailed(baseResult);
            }
        });
    }
}
