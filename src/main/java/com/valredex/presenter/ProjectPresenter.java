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
    public void queryProjectList(Map<String, String> params, ResultCallback callback) {
        request(createService(true).getSitesForView(params), callback);
    }

    /** Creates a site in the project. */
    public void queryProjectByKey(String projectId, Map<String, String> params, ResultCallback callback) {
        request(createService(true).getProjectSite(projectId, params), callback);
    }

    /** Renames the site. */
    public void queryProjectByCode(String siteId, Map<String, String> params, ResultCallback callback) {
        request(createService(true).updateProjectSiteName(siteId, params), callback);
    }
}
