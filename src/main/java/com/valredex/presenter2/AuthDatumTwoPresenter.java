/*
 * Sends the second authentication form and fetches an upload token for AuthDatumTwoAct. Both
 * requests show a loading state before the call and hide it when a reply or failure arrives. The
 * parsed result is routed by status: 0 delivers data, status 3 with error 101015 goes to onError,
 * and anything else goes to showError.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.AuthDatumTwoAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.UpTokenResult;
import com.valredex.bean.result.UserInfoResult;
import com.valredex.presenter.ListRequestPresenter;

import java.util.Map;

public class AuthDatumTwoPresenter extends BasePresenter<AuthDatumTwoAct, ListRequestPresenter> {

    public AuthDatumTwoPresenter(AuthDatumTwoAct view) {
        super(view);
    }

    @Override
    protected ListRequestPresenter createModel() {
        return createAuthModel();
    }

    protected ListRequestPresenter createAuthModel() {
        return new ListRequestPresenter(view);
    }

    public void loadUserInfo(Map<String, String> values) {

        getView().showLoading();
        // The form goes out through the model's modifyInfo, and the reply is read as a
        // UserInfoResult whose data goes to onUserLoaded.
        model.modifyInfo(values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = new Gson();
                // Gson returns null for an empty body; the check below then hides the loading
                // state and tells the view nothing more.
                UserInfoResult result = gson.fromJson(jsonString, UserInfoResult.class);

                getView().hideLoading();
                if (result != null) {
                    if (result.getStatus() == 0) {
                        getView().onUserLoaded(result.getData());

                    } else if (result.getStatus() == 3
                            && result.getErrorCode() == 101015) {
                        getView().onError(result);

                    } else {
                        getView().showError(result);
                    }
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().hideLoading();
                getView().showError(baseResult);
            }
        });
    }

    public void loadUpToken(Map<String, String> values) {

        getView().showLoading();
        model.getUploadToken(values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // The try turns a malformed body, or a reply with no data for getUptoken, into a
                // BaseResult with status 501 for showError; hideLoading runs after either path.
                try {
                    Gson gson = new Gson();
                    UpTokenResult result = gson.fromJson(jsonString, UpTokenResult.class);
                    if (result.getStatus() == 0) {
                        getView().onUploadToken(result.getData().getUptoken());

                    } else if (result.getStatus() == 3
                            && result.getErrorCode() == 101015) {
                        getView().onError(result);

                    } else {
                        getView().showError(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().showError(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().hideLoading();
                getView().showError(baseResult);
            }
        });
    }
}
