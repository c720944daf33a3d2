package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.RoleSelectAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.RoleListResult;
import com.valredex.presenter.CollectPresenter;

import java.util.Map;

public class RoleSelectPresenter extends BasePresenter<RoleSelectAct, CollectPresenter> {
    public RoleSelectPresenter(RoleSelectAct view) {
        super(view);
    }

    @Override
    protected CollectPresenter createModel() {
        return new CollectPresenter(view);
    }

    public void loadRoles(String code, Map<String, String> formData){
        // No flag here, so showLoading is always called before the request.
        getView().showLoading();
        model.getInviteRoles(code, formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    RoleListResult result = gson.fromJson(jsonString, RoleListResult.class);
                    // Status 0 shows the roles. Status 3 with error code 101015 goes to onError.
                    // Other statuses, and parse or view exceptions as status 501, go to
                    // onRolesResult.
                    if (result.getStatus() == 0) {
                        getView().showRoles(result.getData());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    } else {
                        getView().onRolesResult(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onRolesResult(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On transport failure, hideLoading runs before onRolesResult.
                getView().hideLoading();
                getView().onRolesResult(result);
            }
        });
    }
}
