package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.SiteModifyAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter.ProjectPresenter;

import java.util.Map;

public class SiteModifyPresenter extends BasePresenter<SiteModifyAct, ProjectPresenter> {
    public SiteModifyPresenter(SiteModifyAct view) {
        super(view);
    }

    @Override
    protected ProjectPresenter createModel() {
        return new ProjectPresenter(view);
    }

    public void addSite(String code, Map<String, String> formData) {
        // No showLoading call comes before this request, yet hideLoading runs after every
        // outcome.
        model.addSite(code, formData, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                    if (result.getStatus() == 0) {
                        // Status 0 carries no payload, so only onSiteSaved is called. Status 3
                        // with error code 101015 goes to onError; all else goes to onSaveFailed.
                        getView().onSiteSaved();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    }else {
                        getView().onSaveFailed(result);
                    }
                }catch (Exception e) {
                    // A parse failure or a view exception is reported as status 501 through
                    // onSaveFailed.
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSaveFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onSaveFailed(result);
            }
        });
    }

    public void modifySite(String key, Map<String, String> formData) {
        // Follows the same flow as addSite. Both methods report through onSiteSaved and
        // onSaveFailed, so the view cannot tell which of the two calls finished.
        model.renameSite(key, formData, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                    if (result.getStatus() == 0) {
                        getView().onSiteSaved();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    }else {
                        getView().onSaveFailed(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSaveFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On transport failure, hideLoading runs before onSaveFailed.
                getView().hideLoading();
                getView().onSaveFailed(result);
            }
        });
    }
}
