/*
 * Holds the four answer fields with getters only, and acting on the two flags is left to callers.
 * Example: needUpdate 1 with forceUpdate 0 means an update exists and may be postponed.
 */
package com.valredex.bean;

/**
 * The upgrade check answer: needUpdate 0 means none, forceUpdate above 0 means the update
 * cannot be postponed; download is the package URL.
 */
public class UpdateData {

    private int needUpdate;
    private int forceUpdate;
    private String description;
    private String download;

    public int getNeedUpdate() {
        return needUpdate;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload() {
        return download;
    }
}
