/*
 * Gson maps the reply's data array onto this list, one ProjectItem per element, read through
 * getData.
 */
package com.valredex.bean.result;

import com.valredex.bean.ProjectItem;

import java.util.List;

/**
 * Adds a ProjectItem list payload to BaseResult; data stays null until set.
 */
public class ProjectListResult extends BaseResult {

    private List<ProjectItem> data;

    public List<ProjectItem> getData() {
        return data;
    }
}
