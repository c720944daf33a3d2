/*
 * Logs in as a given mobile and opens a project's site through Screens. It then supplies what the
 * subject tests need: a subject fetched from the server by its number, and an Intent carrying the
 * project, the site and, if given, the subject as extras.
 */
package com.valredex.subjects;

import android.content.Intent;

import com.google.gson.Gson;
import com.valredex.Screens;
import com.valredex.api.ApiClient;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.SubjectListResult;


/**
 * A session as the app makes it (Screens.logIn, then the project opened as ProjectDetailAct opens
 * it), and the extras SiteListAct hands to the subject list.
 */
final class Session {

    /**
     * Both fields are set once in the constructor and read by subject and intent.
     */
    final ProjectItem project;
    final SiteItem site;

    private Session(ProjectItem project, SiteItem site) {
        this.project = project;
        this.site = site;
    }

    /** Logs in as the mobile's user and opens the project's site. */
    static Session open(String mobile, String projectId, String siteId) throws Exception {
        Screens.logIn(mobile);
        return new Session(Screens.openProject(projectId), Screens.site(projectId, siteId));
    }

    /** The subject as the subject list gets it from the server. */
    SubjectItem subject(String number) {
        // Calls the subject-module endpoint and blocks for its first result, asking for page 1
        // with a limit of 10, filtered by the site and the number. The reply is parsed with Gson
        // into SubjectListResult.
        SubjectListResult result = new Gson().fromJson(ApiClient.getInstance().createService(true)
                .getSubjectModules(project.getId(), Screens.params("siteId", site.getId(), "sn", number, "page", "1",
                        "limit", "10")).toBlocking().first(), SubjectListResult.class);
        // Returns the first subject, so the number should match one; an empty reply makes get(0)
        // throw rather than return null.
        return result.getData().getSubjects().get(0);
    }

    /** The extras the site screens and the subject screens put. */
    Intent intent(SubjectItem subject) {
        Intent intent = new Intent();
        intent.putExtra("project", project);
        intent.putExtra("site", site);
        // A null subject leaves that extra out.
        if (subject != null) intent.putExtra("subject", subject);
        return intent;
    }
}
