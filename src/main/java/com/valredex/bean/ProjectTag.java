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

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<ProjectItem> getList() {
        return list;
    }

    public void setList(List<ProjectItem> list) {
        this.list = list;
    }
}
