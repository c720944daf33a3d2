/*
 * Requests project role data through a CollectPresenter model and routes the parsed reply to the
 * view. Success goes to showProjectRole, the status 3 and error code 101015 pair goes to onError,
 * and anything else goes to onRoleResult. showLoading comes before the request and hideLoading
 * after each reply.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.ProjectDetailAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.ProjectRoleResult;
import com.valredex.presenter.CollectPresenter;
import com.valredex.util.log.Logger;

import java.util.Map;

public class ProjectDetailPresenter extends BasePresenter<ProjectDetailAct, CollectPresenter> {
    public ProjectDetailPresenter(ProjectDetailAct view) {
        super(view);
    }

    @Override
    protected CollectPresenter createModel() {
        return new CollectPresenter(view);
    }

    public void loadProjectRole(Map<String, String> formData){
        getView().showLoading();
        model.getProjectRole(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                // Logs a fixed message under the tag "test" as soon as a reply arrives and before
                // any parsing, so it is written even for replies that later fail to parse.
                Logger.log("test", "进入了回调");
                try {
                    Gson gson = new Gson();
                    ProjectRoleResult result = gson.fromJson(jsonString, ProjectRoleResult.class);
                    // Status 0 shows the role data. Status 3 with error code 101015 goes to
                    // onError. Any other status, and any parse or view exception as status 501,
                    // goes to onRoleResult.
                    if (result.getStatus() == 0) {
                        getView().showProjectRole(result.getData());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    } else {
                        getView().onRoleResult(result);
                    }
                } catch (Exception e) {
                    // Exceptions from parsing, showProjectRole or onError all end here as the same
                    // status 501, so the view cannot tell them apart.
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onRoleResult(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On transport failure, hideLoading runs before the error result is delivered.
                getView().hideLoading();
                getView().onRoleResult(result);
            }
        });
    }

}
