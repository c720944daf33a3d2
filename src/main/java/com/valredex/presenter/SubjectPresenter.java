/*
 * Project member requests for one screen, all on the signed service. Each passes its params
 * unchanged to the inherited request, so results reach the callback on the main thread and stop
 * after the activity is destroyed.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Members of a project: list, invite, delete and move.
 */
public class SubjectPresenter extends BaseHttpPresenter {

    public SubjectPresenter(BaseActivity activity) {
        super(activity);
    }

    /** Deletes a member from the project. */
    public void deleteMember(Map<String, String> params, ResultCallback callback) {
        request(createService(true).deleteProjectMember(params), callback);
    }

    /** Invites a member. */
    public void inviteMember(Map<String, String> params, ResultCallback callback) {
        // The invitation goes through the requestProjectMember service method.
        request(createService(true).requestProjectMember(params), callback);
    }

    /** The project's members; the reply is a MemberListResult. */
    public void getMembers(String projectId, Map<String, String> params, ResultCallback callback) {
        request(createService(true).getProjectMembers(projectId, params), callback);
    }

    /** The project's members by site; the reply is a SiteMemberResult. */
    public void getSiteMembers(String projectId, Map<String, String> params, ResultCallback callback) {
        // Takes the same arguments as getMembers; only the endpoint and the grouping of the reply
        // differ.
        request(createService(true).getProjectSiteMembers(projectId, params), callback);
    }

    /** Moves a member to other sites. */
    public void moveMember(Map<String, String> params, ResultCallback callback) {
        request(createService(true).moveMember(params), callback);
    }
}
