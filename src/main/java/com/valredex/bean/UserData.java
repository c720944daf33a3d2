/*
 * Carries a session pair, sid and stoken, together with a User object in userInfo, as plain fields
 * with getters and setters.
 */
package com.valredex.bean;

public class UserData {

    private String sid;
    private String stoken;
    private User userInfo;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStoken() {
        return stoken;
    }

    public void setStoken(String stoken) {
        this.stoken = stoken;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }
}
