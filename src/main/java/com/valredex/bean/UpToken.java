/*
 * Holds a single token string behind a getter, with no setter and no checks.
 */
package com.valredex.bean;

/**
 * Upload token for the image host, as handed out by the server; used as is for each put.
 */
public class UpToken {

    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }
}
