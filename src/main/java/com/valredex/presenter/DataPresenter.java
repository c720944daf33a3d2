/*
 * Subject requests for one screen, all built on the signed service. Each is handed to the
 * inherited request, so its reply reaches the callback on the main thread and stops once the
 * activity is destroyed.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Subjects of a project and the link to their patient.
 */
public class DataPresenter extends BaseHttpPresenter {

    public DataPresenter(BaseActivity activity) {
        super(activity);
    }

    /** Links the patient's mobile number to the subject. */
    public void linkPatientMobile(Map<String, String> params, ResultCallback callback) {
        // The params map is passed on exactly as given and nothing is added here, so the caller
        // supplies every field the endpoint needs.
        request(createService(true).linkPatientMobile(params), callback);
    }

    /** The subject's link QR code; the reply is an ImgCodeResult. */
    public void getQrCode(Map<String, String> params, ResultCallback callback) {
        request(createService(true).getQrCode(params), callback);
    }

    /** The project's subjects; the reply is a SubjectListResult. */
    public void getSubjects(String projectId, Map<String, String> params, ResultCallback callback) {
        // projectId is passed to the service method apart from the params.
        request(createService(true).getSubjectModules(projectId, params), callback);
    }
}
