/*
 * Holds one project's data as plain private fields with getters and setters, and maps the
 * project's status code to a pair of Android resource ids for display. It implements Serializable,
 * so a whole instance can be written with Java serialization. getStatusRes reads the status field
 * and builds a StatusRes holding a string resource id and a drawable id.
 */
package com.valredex.bean;

import com.valredex.R;

import java.io.Serializable;

/**
 * Each setter stores its argument as given, with no checks and no copying.
 */
public class ProjectItem implements Serializable {

    private String id;
    private String userId;
    private String userName;
    private String name;
    private String description;
    /**
     * startDate, endDate and createTime are primitive longs, so they read 0 until set.
     */
    private long startDate;
    private long endDate;
    private String protocolName;
    private String logo;
    private String type;
    /**
     * status is a String code; getStatusRes recognises only "1", "2", "3", "4" and "-1".
     */
    private String status;
    private long createTime;
    private String crcNeedSing;
    private String needCra;
    private String sourceId;
    private String roleName;
    private String isOverdue;
    private int trainTag; //是否需要培训
    /**
     * joinTag, like the other int flags here, reads 0 until it is set.
     */
    private int joinTag;
    private String registration_institution;
    private String registerNo;
    private int needLinkPen; //是否开启了linkPen
    private int needMedicalCoding; //是否开启了医学编码

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String user_id) {
        this.userId = user_id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String user_name) {
        this.userName = user_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long create_time) {
        this.createTime = create_time;
    }

    public String getCrcNeedSing() {
        return crcNeedSing;
    }

    public void setCrcNeedSing(String crc_need_sing) {
        this.crcNeedSing = crc_need_sing;
    }

    public String getNeedCra() {
        return needCra;
    }

    public void setNeedCra(String need_cra) {
        this.needCra = need_cra;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getIsOverdue() {
        return isOverdue;
    }

    public void setIsOverdue(String isOverdue) {
        this.isOverdue = isOverdue;
    }

    public int getTrainTag() {
        return trainTag;
    }

    public void setTrainTag(int trainTag) {
        this.trainTag = trainTag;
    }

    public int getJoinTag() {
        return joinTag;
    }

    public void setJoinTag(int joinTag) {
        this.joinTag = joinTag;
    }

    public String getRegistration_institution() {
        return registration_institution;
    }

    public void setRegistration_institution(String registration_institution) {
        this.registration_institution = registration_institution;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public int getNeedLinkPen() {
        return needLinkPen;
    }

    public void setNeedLinkPen(int needLinkPen) {
        this.needLinkPen = needLinkPen;
    }

    public int getNeedMedicalCoding() {
        return needMedicalCoding;
    }

    public void setNeedMedicalCoding(int needMedicalCoding) {
        this.needMedicalCoding = needMedicalCoding;
    }

    /**
     * For example, status "3" gives pd_status_pause with the pause drawable. Any unlisted code
     * returns null, so callers must check for null before reading strRes or imgRes. status must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    public StatusRes getStatusRes() {
        StatusRes res = null;
        switch (getStatus()) {
            // Codes "1", "2" and "4" share the pd_status_collect drawable and differ only in their
            // text.
            case "1":
                res = new StatusRes(R.string.pd_status_unreleased, R.drawable.pd_status_collect);
                break;
            case "2":
                res = new StatusRes(R.string.pd_status_collect, R.drawable.pd_status_collect);
                break;
            case "3":
                res = new StatusRes(R.string.pd_status_pause, R.drawable.pd_status_pause);
                break;
            case "4":
                res = new StatusRes(R.string.pd_status_archived, R.drawable.pd_status_collect);
                break;
            // Matching is exact String equality, so a code with extra spaces or a different
            // spelling falls to default and yields null.
            case "-1":
                res = new StatusRes(R.string.pd_status_expire, R.drawable.pd_status_expire);
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * StatusRes is an inner class, not static, so each instance is tied to the ProjectItem that
     * created it. Its constructor is package-private, so code outside com.valredex.bean gets
     * instances only from getStatusRes.
     */
    public class StatusRes {
        public int strRes;
        public int imgRes;

        /**
         * Takes the string resource id first and the drawable id second, the order getStatusRes
         * passes them in.
         */
        StatusRes(int strRes, int imgRes) {
            this.imgRes = imgRes;
            this.strRes = strRes;
        }
    }

}
