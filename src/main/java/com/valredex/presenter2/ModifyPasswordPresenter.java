/*
 * Sends a password change through a FormPresenter model and maps the reply's status to one of
 * three view methods, with showLoading before the request and hideLoading after it.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.ModifyPasswordAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter.FormPresenter;

import java.util.Map;

public class ModifyPasswordPresenter extends BasePresenter<ModifyPasswordAct, FormPresenter> {
    public ModifyPasswordPresenter(ModifyPasswordAct view) {
        super(view);
    }

    @Override
    protected FormPresenter createModel() {
        return new FormPresenter(view);
    }

    public void modifyPassword(Map<String, String> formData){
        getView().showLoading();
        // On status 0, onPasswordChanged gets the raw JSON string, not the parsed result. An exception
        // from fromJson or from the view leaves onSuccess before hideLoading runs.
        model.changePassword(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                // No try/catch surrounds parsing here, so a malformed reply throws out of
                // onSuccess instead of becoming a status 501 result for onChangeFailed.
                Gson gson = new Gson();
                BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                if (result.getStatus() == 0) {
                    getView().onPasswordChanged(jsonString);
                } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                    getView().onError(result);
                } else {
                    getView().onChangeFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On transport failure the model's own BaseResult goes unchanged to
                // onChangeFailed.
                getView().hideLoading();
                getView().onChangeFailed(result);
            }
        });
    }
}
