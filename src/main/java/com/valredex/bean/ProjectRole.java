/*
 * Carries the join flag and the permission id list with getters only. The list is returned as
 * stored, with no copy or null check.
 */
package com.valredex.bean;

import java.util.List;

/**
 * The current user's role in one project: whether the user has joined it (joinTag 1) and
 * the ids of the permissions the role grants, which ProjectPermissionHolder keeps for the open
 * project (for example 308 new site, 312 modify site, 376 invite member).
 */
public class ProjectRole {

    private int joinTag;
    private List<Integer> permissions;

    public int getJoinTag() {
        return joinTag;
    }

    public List<Integer> getPermissions() {
        return permissions;
    }
}
