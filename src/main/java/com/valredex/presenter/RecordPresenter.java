/*
 * Subject form requests on the signed service; both hand their observable to the inherited
 * request.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Forms of a subject.
 */
public class RecordPresenter extends BaseHttpPresenter {

    public RecordPresenter(BaseActivity activity) {
        super(activity);
    }

    /** The subject's forms; the reply is a FormResult. */
    public void getSubjectForms(String projectId, String subjectId, Map<String, String> params,
                               ResultCallback callback) {
        // projectId and subjectId are both passed to the service method besides the params.
        request(createService(true).getSubjectForms(projectId, subjectId, params), callback);
    }

    /** Adds a follow-up to the subject. */
    public void addFollow(Map<String, String> params, ResultCallback callback) {
        // Takes no ids of its own, so everything this call sends comes from params.
        request(createService(true).addFollow(params), callback);
    }
}
