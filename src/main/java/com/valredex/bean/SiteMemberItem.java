/*
 * Pairs a site's id and name with its member list. It has getters only, and the list is returned
 * as stored, which may be null.
 */
package com.valredex.bean;

import java.util.List;

/**
 * One site with the members assigned to it.
 */
public class SiteMemberItem {

    private String siteId;
    private String siteName;
    private List<MemberItem> userList;

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public List<MemberItem> getUserList() {
        return userList;
    }
}
