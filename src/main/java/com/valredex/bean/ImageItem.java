/*
 * Plain data holder for one image as it moves between the local table, the server list and
 * screens. Every field has an unchecked getter and setter, so status and sourceType accept any int
 * and keeping them to the listed codes is up to callers. getStatusStr is the only method with
 * logic: it maps the three in-progress upload states to label resources and returns 0 for the
 * rest. Local and server identity are separate fields, _id and id, and setting one never changes
 * the other.
 */
package com.valredex.bean;

import com.valredex.R;

import java.io.Serializable;

/**
 * One collected image, a row of the local image table or an item of the server list.
 * Serializable: it travels as an extra and inside ArrayList extras. _id is the local row id and
 * parentId the row a crop (sourceType 3) was cut from; sourceType 2 is a picture taken here.
 * status: 0 uploaded, 1 saved, 2 waiting to upload, 3 uploading, 4 upload failed.
 * collect_time is "yyyy-MM-dd HH:mm:ss".
 */
public class ImageItem implements Serializable {

    /**
     * Local row id. A crop's parentId holds another row's _id, so both values belong to the same
     * local table.
     */
    private int _id;
    private int parentId;
    private int id;
    private String project_id;
    private String projectName;
    private String subject_id;
    private String subjectNum;
    private String site_id;
    private String siteName;
    private String visitName;
    private String form_id;
    private String formName;
    private String img_url;
    private String img_small_url;
    private String file_name;
    /**
     * A long, so sizes beyond the int range fit without overflow.
     */
    private long file_size;
    private String file_key;
    private String file_path;
    /**
     * Upload state code. Only 2, 3 and 4 get a label from getStatusStr.
     */
    private int status;
    private int sourceType;
    private String collect_id;
    private String collect_name;
    /**
     * Kept as text. With the fixed zero-padded "yyyy-MM-dd HH:mm:ss" layout, comparing strings
     * gives the same order as comparing times.
     */
    private String collect_time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubjectNum() {
        return subjectNum;
    }

    public void setSubjectNum(String subjectNum) {
        this.subjectNum = subjectNum;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getVisitName() {
        return visitName;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_small_url() {
        return img_small_url;
    }

    public void setImg_small_url(String img_small_url) {
        this.img_small_url = img_small_url;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public String getCollect_name() {
        return collect_name;
    }

    public void setCollect_name(String collect_name) {
        this.collect_name = collect_name;
    }

    public String getCollect_time() {
        return collect_time;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }

    /**
     * The label of an upload state as a string resource id: 2 waiting, 3 uploading, 4 failed. Other
     * states give 0; the list shows a date for them instead.
     */
    public int getStatusStr() {
        // Starts at 0, so every unlisted status, including 0 uploaded and 1 saved, returns 0.
        // Check for 0 before passing the result to getString, since 0 is not a valid resource id.
        // Example: status 3 gives image_status_uploading, and status 1 gives 0.
        int res = 0;
        switch (status) {
            case 2:
                res = R.string.image_status_waiting;
                break;
            case 3:
                res = R.string.image_status_uploading;
                break;
            case 4:
                res = R.string.image_status_failed;
                break;
            default:
                break;
        }
        return res;
    }
}
