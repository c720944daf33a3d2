/*
 * Backs a project list screen that loads projects, checks for an update, and reads or clears a
 * cache, all through one CollectPresenter model. The two network calls parse JSON replies with
 * Gson. loadProjects sends each status to showProjects, onError or onProjectResult, with loading
 * indicators around the call. checkUpgrade reports only a success. The cache methods call the
 * model directly and make no request.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.ProjectListAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.ProjectListResult;
import com.valredex.bean.result.UpdateResult;
import com.valredex.presenter.CollectPresenter;

import java.util.Map;

public class ProjectListPresenter extends BasePresenter<ProjectListAct, CollectPresenter> {
    public ProjectListPresenter(ProjectListAct view) {
        super(view);
    }

    @Override
    protected CollectPresenter createModel() {
        return new CollectPresenter(view);
    }

    /**
     * The showLoading flag only controls the showLoading call. hideLoading runs after every
     * outcome either way.
     */
    public void loadProjects(Map<String, String> formData, boolean showLoading){
        if (showLoading) {
            getView().showLoading();
        }
        model.queryProjects(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    ProjectListResult result = gson.fromJson(jsonString, ProjectListResult.class);
                    // Status 0 sends the parsed list from getData straight to showProjects. Status
                    // 3 with error code 101015 goes to onError. Any other status, for example 1,
                    // goes to onProjectResult with the parsed result.
                    if (result.getStatus() == 0) {
                        getView().showProjects(result.getData());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    }else {
                        getView().onProjectResult(result);
                    }
                }catch (Exception e) {
                    // The catch also covers exceptions thrown by showProjects or onError, which
                    // are reported as status 501 just like a parse failure.
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onProjectResult(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onProjectResult(result);
            }
        });
    }

    /**
     * Runs without showLoading or hideLoading. Only status 0 reaches the view. Other
     * statuses and transport failures are dropped, and parse errors are only printed.
     */
    public void checkUpgrade(Map<String, String> formData){
        model.checkUpgrade(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    UpdateResult result = gson.fromJson(jsonString, UpdateResult.class);
                    if (result.getStatus() == 0) {
                        // The parsed data is passed on without any null check.
                        getView().showUpdate(result.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResult result) {

            }
        });
    }

    public void loadCacheSize(){
        // Synchronous: the cache size from getTotalSize goes straight to onCacheSize, with no request.
        getView().onCacheSize(model.getTotalSize());
    }

    /**
     * The cache is cleared through the model only. The view gets no callback and no new size from
     * this call.
     */
    public void clearCache(){
        model.clearCache();
    }
}
