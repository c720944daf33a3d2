/*
 * Drives a member-move screen through a SubjectPresenter model with two requests: loading a
 * project's site members and moving a member. Each request calls showLoading first, parses the
 * JSON reply with Gson, and lets the reply's status pick one view method. hideLoading follows each
 * reply. A reply that fails to parse is replaced by a fresh result with status 501.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.MemberMoveAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.SiteMemberResult;
import com.valredex.presenter.SubjectPresenter;

import java.util.Map;

public class MemberMovePresenter extends BasePresenter<MemberMoveAct, SubjectPresenter> {
    public MemberMovePresenter(MemberMoveAct view) {
        super(view);
    }

    @Override
    protected SubjectPresenter createModel() {
        // The view given to the constructor is also passed to SubjectPresenter as its constructor
        // argument.
        return new SubjectPresenter(view);
    }

    /**
     * There is no showLoading flag here, so the indicator always appears. The whole site list from
     * getData goes to showSiteMembers unfiltered, and a null data list is passed on as is.
     */
    public void loadSiteMembers(String projectId, Map<String, String> formData) {
        getView().showLoading();
        model.getSiteMembers(projectId, formData, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    SiteMemberResult result = gson.fromJson(jsonString, SiteMemberResult.class);
                    // The check on status 3 with error code 101015 comes before the catch-all, so
                    // only that exact pair reaches onError. For example, status 3 with code 100
                    // falls through to onSiteMembersFailed.
                    if (result.getStatus() == 0) {
                        getView().showSiteMembers(result.getData());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    }else {
                        // Other statuses, and parse or view exceptions as status 501, go to
                        // onSiteMembersFailed.
                        getView().onSiteMembersFailed(result);
                    }
                } catch (Exception e) {
                    // The fallback result has only its status set, to 501. The catch also receives
                    // exceptions thrown by showSiteMembers or onError, so the view cannot tell
                    // those apart from a parse failure.
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSiteMembersFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onSiteMembersFailed(result);
            }
        });
    }

    /**
     * A success reply carries no payload, so onMemberMoved takes no argument. Only the BaseResult
     * status and error code are read.
     */
    public void moveMember(Map<String, String> formData) {
        getView().showLoading();
        model.moveMember(formData, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                    if (result.getStatus() == 0) {
                        getView().onMemberMoved();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    }else {
                        // Other statuses, and the 501 fallback below, go to onMoveFailed.
                        getView().onMoveFailed(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onMoveFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On transport failure, hideLoading runs before the error result is delivered.
                getView().hideLoading();
                getView().onMoveFailed(result);
            }
        });
    }
}
