/*
 * Loads the subject list of one project for SubjectListAct through a DataPresenter model.
 * loadSubjects can show a spinner and passes the project id and query map to getSubjects. It
 * parses the JSON reply with Gson and routes it to showSubjects, onError or onSubjectResult, then
 * hides the spinner. onSubjectResult is the callback for every non-success outcome except the
 * status 3 with error code 101015 case.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.SubjectListAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.SubjectListResult;
import com.valredex.presenter.DataPresenter;

import java.util.Map;

public class SubjectListPresenter extends BasePresenter<SubjectListAct, DataPresenter> {

    public SubjectListPresenter(SubjectListAct view) {
        super(view);
    }

    @Override
    protected DataPresenter createModel() {
        return createDataModel();
    }

    /**
     * createModel forwards here, so a subclass can override this hook to supply a different
     * DataPresenter built from the same view.
     */
    protected DataPresenter createDataModel() {
        return new DataPresenter(view);
    }

    /**
     * projectId and dataMap go to getSubjects unchanged. When showLoading is false no spinner
     * is shown, but hideLoading still runs.
     */
    public void loadSubjects(String projectId, Map<String, String> dataMap, boolean showLoading) {
        if (showLoading) {
            getView().showLoading();
        }

        model.getSubjects(projectId, dataMap, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Gson yields null for an empty response, so getStatus throws and the catch
                    // reports 501. An exception thrown by showSubjects or onError is caught and
                    // reported the same way.
                    SubjectListResult subjectListResult = new Gson().fromJson(response, SubjectListResult.class);
                    // status 0 is success; status 3 with error code 101015 is reported separately
                    if (subjectListResult.getStatus() == 0) {
                        getView().showSubjects(subjectListResult.getData());

                    } else if (subjectListResult.getStatus() == 3 && subjectListResult.getErrorCode() == 101015) {
                        getView().onError(subjectListResult);

                    } else {
                        // Any status other than 0, including 3 with an error code other than
                        // 101015, goes here. Parse errors and transport failures use this callback
                        // too.
                        getView().onSubjectResult(subjectListResult);
                    }

                } catch (Exception e) {
                    // status 501 marks a response that could not be parsed
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSubjectResult(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                // The spinner is hidden before the failure is reported, the reverse of the success
                // path. The result reaches onSubjectResult as received.
                getView().hideLoading();
                getView().onSubjectResult(result);
            }
        });

    }
}
