package com.valredex.bean;

import com.valredex.R;

import java.io.Serializable;

/**
 * One subject of a site. Serializable: it travels as the "subject" extra. createdAt and
 * updatedAt are the server's ISO date texts; linkPatient tells whether a patient is linked.
 */
public class SubjectItem implements Serializable {

    private String id;
    private String projectId;
    private String siteId;
    private String subjectNumber;
    private String createdAt;
    private String updatedAt;
    private User creatorSnapShot;
    private boolean linkPatient;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSubjectNumber() {
        return subjectNumber;
    }

    public void setSubjectNumber(String subjectNumber) {
        this.subjectNumber = subjectNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public User getCreatorSnapShot() {
        return creatorSnapShot;
    }

    public void setCreatorSnapShot(User creatorSnapShot) {
        this.creatorSnapShot = creatorSnapShot;
    }

    public boolean isLinkPatient() {
        return linkPatient;
    }

    public void setLinkPatient(boolean linkPatient) {
        this.linkPatient = linkPatient;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The label of the subject's status as a string resource id: 1 screening, 2 enrolled,
     * 3 completed, 4 withdrawn. Any other status gives 0, meaning no label.
     */
    public int getStatusRes() {
        int res = 0;
        switch (status) {
            case 1:
                res = R.string.subject_status_screening;
                break;
            case 2:
                res = R.string.subject_status_enrolled;
                break;
            case 3:
                res = R.string.subject_status_completed;
                break;
            case 4:
                res = R.string.subject_status_withdrawn;
                break;
            default:
                break;
        }
        return res;
    }
}
