/*
 * Site requests of a project, all on the signed service and delivered through the inherited
 * request.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Sites of a project: list, create and rename.
 */
public class ProjectPresenter extends BaseHttpPresenter {

    public ProjectPresenter(BaseActivity activity) {
        super(activity);
    }

    /** The reply is a SiteListResult. */
    public void getSites(Map<String, String> params, ResultCallback callback) {
        request(createService(true).getSitesForView(params), callback);
    }

    /** Creates a site in the project. */
    public void addSite(String projectId, Map<String, String> params, ResultCallback callback) {
        // projectId is passed to the service method separately from the params.
        request(createService(true).addProjectSite(projectId, params), callback);
    }

    /** Renames the site. */
    public void renameSite(String siteId, Map<String, String> params, ResultCallback callback) {
        // The site is chosen by siteId; everything else sent comes from params as given.
        request(createService(true).updateProjectSiteName(siteId, params), callback);
    }
}
