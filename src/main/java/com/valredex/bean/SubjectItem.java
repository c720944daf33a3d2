/*
 * Holds one subject's ids, number, dates, creator snapshot and link flag, all through getters
 * only. The raw status stays private and is exposed only as a label id through getStatusRes.
 * Because creatorSnapShot is a User, that class must stay Serializable for a subject to travel as
 * an extra.
 */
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
    /**
     * Raw status code, readable only through getStatusRes.
     */
    private int status;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSubjectNumber() {
        return subjectNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public User getCreatorSnapShot() {
        return creatorSnapShot;
    }

    public boolean isLinkPatient() {
        return linkPatient;
    }

    /**
     * The label of the subject's status as a string resource id: 1 screening, 2 enrolled,
     * 3 completed, 4 withdrawn. Any other status gives 0, meaning no label.
     */
    public int getStatusRes() {
        // Defaults to 0 for any code outside 1 to 4. Example: status 3 gives
        // subject_status_completed, while 0 or 5 give 0, so check for 0 before resolving the
        // string.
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
