/*
 * Each network method builds a service through createService(true), passes the call to request,
 * and the callback receives the reply. The cache methods run on the calling thread and walk the
 * file system, so they block until the scan or delete is done.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Model of the project screens: projects, upgrade check, project role, invite roles and the
 * cache.
 */
public class CollectPresenter extends BaseHttpPresenter {

    public CollectPresenter(BaseActivity activity) {
        super(activity);
    }

    /** The reply is a ProjectListResult. */
    public void queryProjects(Map<String, String> params, ResultCallback callback) {
        request(createService(true).getProjects(params), callback);
    }

    /** Upgrade check; the reply is an UpdateResult. */
    public void checkUpgrade(Map<String, String> params, ResultCallback callback) {
        request(createService(true).checkUpgrade(params), callback);
    }

    /** The user's role in a project; the reply is a ProjectRoleResult. */
    public void getProjectRole(Map<String, String> params, ResultCallback callback) {
        request(createService(true).getProjectRoles(params), callback);
    }

    /** Roles a member can be invited with; the reply is a RoleListResult. */
    public void getInviteRoles(String projectId, Map<String, String> params, ResultCallback callback) {
        request(createService(true).getInviteRolesByProject(projectId, params), callback);
    }

    /** Cache size in bytes (see AppCache). */
    public long getTotalSize() {
        // Passes the activity held by the base presenter as the Context.
        return AppCache.getSize(activity);
    }

    public void clearCache() {
        // Afterwards getTotalSize counts only files that could not be deleted, since files kept
        // for pending uploads were never counted.
        AppCache.clear(activity);
    }
}
