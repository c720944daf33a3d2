/*
 * Pairs a tag label with its projects, using getters only. The list is returned as stored.
 */
package com.valredex.bean;

import java.util.List;

/**
 * A group of projects shown under one tag.
 */
public class ProjectTag {

    private String tag;
    private List<ProjectItem> list;

    public String getTag() {
        return tag;
    }

    public List<ProjectItem> getList() {
        return list;
    }
}
