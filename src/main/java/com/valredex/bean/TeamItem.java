/*
 * Groups members under a role name. Both fields have setters, and the list is kept by reference,
 * so later changes to the list passed in show through getList.
 */
package com.valredex.bean;

import java.util.List;

/**
 * A group of members sharing one role name; built locally for the team list.
 */
public class TeamItem {

    private String roleName;
    private List<MemberItem> list;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public List<MemberItem> getList() {
        return list;
    }

    public void setList(List<MemberItem> list) {
        this.list = list;
    }
}
