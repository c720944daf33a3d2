/*
 * Holds the signed-in user's profile and identity-check state as plain fields. Most fields have
 * getters only, and setters exist for the values that change locally: id, account, name, contact
 * details, status and the gesture password. getAcquaintStr is static and reads no field, so
 * callers pass the channel id, usually from getAcquaintId, together with a Context for the string
 * resources. Because SubjectItem nests a User, any field added here must itself be serializable
 * for subject extras to work.
 */
package com.valredex.bean;

import android.content.Context;

import com.valredex.R;

import java.io.Serializable;

/**
 * The signed-in user's profile. Serializable: SubjectItem holds one as creatorSnapShot.
 * status is the identity check state: 0 and 1 none, 2 auditing, 3 verified, 4 rejected.
 * acquaintId is the channel id (see getAcquaintStr). gesturePwd is kept only locally.
 */
public class User implements Serializable {

    private String id;
    private String account;
    private String realName;
    private String nickName;
    private String mobile;
    private String email;
    private String avatar;
    /**
     * Identity-check code stored as a plain int. setStatus does no range check.
     */
    private int status;
    private String province;
    private String city;
    private String institution;
    private String postTitle;
    private String department;
    /**
     * Channel id, turned into text by getAcquaintStr.
     */
    private int acquaintId;
    private String authImage;
    /**
     * Its setter lets the local value be stored on this object.
     */
    private String gesturePwd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getInstitution() {
        return institution;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getDepartment() {
        return department;
    }

    public int getAcquaintId() {
        return acquaintId;
    }

    public String getAuthImage() {
        return authImage;
    }

    public String getGesturePwd() {
        return gesturePwd;
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }

    /**
     * The text of an acquaint channel id, the reverse of AuthDatumTwoAct.channelToId: 1 to 7 give
     * the channel names, any other id gives an empty string, never null.
     */
    public static String getAcquaintStr(Context context, int acquaintId) {
        // Starts as "", so any unknown id, including 0 (the default of an unset int field),
        // returns text that can go on a TextView without a null check. Example: 5 gives the
        // channel_wechat text, and 8 gives "".
        String string = "";
        // The context is used only in a matching case. An unknown id returns "" even when the
        // context is null, while ids 1 to 7 need a real Context.
        switch (acquaintId) {
            case 1:
                string = context.getString(R.string.channel_valredex);
                break;
            case 2:
                string = context.getString(R.string.channel_activity);
                break;
            case 3:
                string = context.getString(R.string.channel_invitation);
                break;
            case 4:
                string = context.getString(R.string.channel_other);
                break;
            case 5:
                string = context.getString(R.string.channel_wechat);
                break;
            case 6:
                string = context.getString(R.string.channel_medical_network);
                break;
            case 7:
                string = context.getString(R.string.channel_recommend);
                break;
            default:
                break;
        }
        return string;
    }
}
