package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.SettingAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.UserInfoResult;
import com.valredex.presenter.SizeCollectPresenter;

import java.util.Map;

public class SettingPresenter extends BasePresenter<SettingAct, SizeCollectPresenter> {
    public SettingPresenter(SettingAct view) {
        super(view);
    }

    @Override
    protected SizeCollectPresenter createModel() {
        return new SizeCollectPresenter(view);
    }

    public void loadCacheSize(){
        getView().showLoading();
        // Synchronous: the model's value is passed to showCacheSize between showLoading and
        // hideLoading, with no request.
        getView().showCacheSize(model.getTotalSize());
        getView().hideLoading();
    }

    public void clearCache(){
        getView().showLoading();
        // Fills the same showCacheSize slot as loadCacheSize, but the value comes from
        // clearAndGetSize.
        getView().showCacheSize(model.clearAndGetSize());
        getView().hideLoading();
    }

    public void loadUserInfo(Map<String, String> formData){
        getView().showLoading();
        model.getUserInfo(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = new Gson();
                UserInfoResult result = gson.fromJson(jsonString, UserInfoResult.class);
                // Here hideLoading runs before the result is dispatched. fromJson is not
                // wrapped, so a parse exception leaves onSuccess before this line.
                getView().hideLoading();
                if (result.getStatus() == 0) {
                    getView().showUser(result.getData());
                } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                    getView().onError(result);
                } else {
                    getView().onUserResult(result);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onUserResult(result);
            }
        });
    }
}
