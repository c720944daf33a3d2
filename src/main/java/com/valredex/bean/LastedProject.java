/*
 * Holds one value, the default form id, read through a getter that has no matching setter.
 */
package com.valredex.bean;

/**
 * Project defaults for adding a subject: defFormId is the form the add page opens.
 */
public class LastedProject {

    private String defFormId;

    public String getDefFormId() {
        return defFormId;
    }
}
