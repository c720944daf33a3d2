/*
 * Plain holder for a site's details and counts. Only siteName has a setter, so it is the one field
 * that can be changed in place on a shared object. The selection adapters key on getId, so two
 * items with the same id count as one site.
 */
package com.valredex.bean;

import java.io.Serializable;

/**
 * One site of a project. Serializable: it travels as the "site" extra and inside the
 * "selected_site" ArrayList. isShow "1" marks a running (shown) site; createTime is the
 * server's ISO date text.
 */
public class SiteItem implements Serializable {

    private String id;
    private String projectId;
    private String siteName;
    private String creatorName;
    /**
     * Kept as the server's text, and nothing here parses it.
     */
    private String createTime;
    /**
     * Text flag, so compare it with "1" using equals, not ==.
     */
    private String isShow;
    private int memberCount;
    private int subjectCount;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIsShow() {
        return isShow;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getSubjectCount() {
        return subjectCount;
    }
}
