package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.MemberListAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.MemberItem;
import com.valredex.bean.SiteMemberItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.MemberListResult;
import com.valredex.bean.result.SiteMemberResult;
import com.valredex.presenter.SubjectPresenter;

import java.util.List;
import java.util.Map;

/**
 * Presenter for the member list screen. Each request calls showLoading before it starts and
 * hideLoading when it finishes, and sends every non-success outcome to one error method of the
 * view.
 */
public class MemberListPresenter extends BasePresenter<MemberListAct, SubjectPresenter> {

    public MemberListPresenter(MemberListAct view) {
        super(view);
    }

    @Override
    protected SubjectPresenter createModel() {
        return new SubjectPresenter(view);
    }

    /**
     * When the showLoading flag is false, the view's showLoading is not called, but hideLoading still runs
     * when the request finishes.
     */
    public void loadMembers(String code, Map<String, String> formData, boolean showLoading){
        if (showLoading) {
            getView().showLoading();
        }
        model.getMembers(code, formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    MemberListResult result = gson.fromJson(jsonString, MemberListResult.class);
                    // Status 0 is success. Status 3 with error code 101015 goes to onError. Any
                    // other status goes to onMembersFailed with the parsed result.
                    if (result.getStatus() == 0) {
                        getView().showMembers(result.getData());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    } else {
                        getView().onMembersFailed(result);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from the view calls above becomes status 501
                    // on the same error method. This includes the null that Gson returns for an
                    // empty body.
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onMembersFailed(result);
                }
                // Runs after every success-path outcome, including the 501 fallback.
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On transport failure the order is reversed: hideLoading runs first, then the
                // error result.
                getView().hideLoading();
                getView().onMembersFailed(result);
            }
        });
    }

    /**
     * load members under current site
     */
    public void loadSiteMembers(String projectId, final String siteId, Map<String, String> formData, boolean showLoading){
        if (showLoading) {
            getView().showLoading();
        }
        model.getSiteMembers(projectId, formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    SiteMemberResult result = gson.fromJson(jsonString, SiteMemberResult.class);
                    if (result.getStatus() == 0) {
                        List<SiteMemberItem> siteMembers = result.getData();
                        // Only the first item whose site id equals siteId is shown. If none matches,
                        // showMembers is never called and the view gets no result at all. A null
                        // data list or a null siteId throws and ends as status 501.
                        for (SiteMemberItem item : siteMembers) {
                            if (siteId.equals(item.getSiteId())) {
                                List<MemberItem> users = item.getUserList();
                                getView().showMembers(users);
                                break;
                            }
                        }
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    } else {
                        getView().onMembersFailed(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onMembersFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onMembersFailed(result);
            }
        });
    }

    public void moveMember(Map<String, String> formData){
        // Unlike the load methods, there is no flag here, so showLoading is always called.
        getView().showLoading();
        model.moveMember(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                    if (result.getStatus() == 0) {
                        // Success carries no payload; the view only shows its dialog. Failures go
                        // to onMoveFailed.
                        getView().onMemberMoved();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    } else {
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
                getView().hideLoading();
                getView().onMoveFailed(result);
            }
        });
    }

    public void deleteMember(Map<String, String> formData){
        getView().showLoading();
        model.deleteMember(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                    if (result.getStatus() == 0) {
                        // Success carries no payload; the view only hides its dialog. Failures,
                        // including the 501 fallback, go to onDeleteFailed.
                        getView().onMemberDeleted();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    } else {
                        getView().onDeleteFailed(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onDeleteFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onDeleteFailed(result);
            }
        });
    }
}
