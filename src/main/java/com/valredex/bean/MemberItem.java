/*
 * Holds one team member's identity, contact and role details through getters only, so nothing in
 * this class changes them. The only logic is getStatus. It returns a label resource id instead of
 * the raw state, so the raw state cannot be read through this class.
 */
package com.valredex.bean;

import com.valredex.R;

import java.io.Serializable;

/**
 * One member of a project team. Serializable: it travels as the "member" extra.
 * lastLoginTime is epoch milliseconds as text. status is the server's raw member state; getStatus
 * turns it into a label resource id.
 */
public class MemberItem implements Serializable {

    private String id;
    private String userId;
    private String realName;
    private String mobile;
    private String email;
    private String avatar;
    private String roleName;
    private String lastLoginTime;
    /**
     * Raw member state. The getter named getStatus does not return it, only a label id derived
     * from it.
     */
    private int status;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * The label of the member's state as a string resource id, or 0 when no label is shown: a
     * status of 2 (invited, not yet joined) gives member_status_invited.
     */
    public int getStatus() {
        // Defaults to 0, so every state except 2 yields no label. Example: status 2 gives
        // member_status_invited, while 1 or 3 give 0.
        int res = 0;
        switch (status) {
            case 2:
                res = R.string.member_status_invited;
                break;
            default:
                break;
        }
        return res;
    }
}
