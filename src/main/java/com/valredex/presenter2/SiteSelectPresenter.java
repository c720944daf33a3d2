/*
 * Loads sites for SiteSelectAct through the ProjectPresenter model. Parsing and routing match
 * SiteListPresenter: Gson turns the reply into a SiteListResult, and its status and error code
 * decide which view callback runs. The only difference is that this version always shows the
 * spinner. Both the success and failure callbacks hide the spinner and then report to the view.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.SiteSelectAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.SiteListResult;
import com.valredex.presenter.ProjectPresenter;

import java.util.Map;

public class SiteSelectPresenter extends BasePresenter<SiteSelectAct, ProjectPresenter> {

    public SiteSelectPresenter(SiteSelectAct view) {
        super(view);
    }

    @Override
    protected ProjectPresenter createModel() {
        return createProjectModel();
    }

    /**
     * Overriding this hook alone changes the model used, because createModel only forwards to it.
     * The new ProjectPresenter is built from the same view.
     */
    protected ProjectPresenter createProjectModel() {
        return new ProjectPresenter(view);
    }

    /**
     * Always shows loading; every path below ends with hideLoading, which hides it.
     */
    public void loadSites(Map<String, String> dataMap) {
        getView().showLoading();
        model.getSites(dataMap, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // An empty or null response makes Gson return null, and the
                    // NullPointerException from getStatus is caught. An exception thrown by
                    // showSites or onError is caught as well and also reported as status 501.
                    SiteListResult siteListResult = new Gson().fromJson(response, SiteListResult.class);
                    // status 0 is success; status 3 with error code 101015 is reported separately
                    if (siteListResult.getStatus() == 0) {
                        getView().showSites(siteListResult.getData());

                    } else if (siteListResult.getStatus() == 3 && siteListResult.getErrorCode() == 101015) {
                        getView().onError(siteListResult);

                    } else {
                        // Any status other than 0, including 3 with a different error code, lands
                        // here with the parsed result intact.
                        getView().onSitesFailed(siteListResult);
                    }
                } catch (Exception e) {
                    // status 501 marks a response that could not be parsed
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSitesFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On failure the result is handed over unparsed, after the spinner is hidden.
                getView().hideLoading();
                getView().onSitesFailed(result);
            }
        });

    }
}
