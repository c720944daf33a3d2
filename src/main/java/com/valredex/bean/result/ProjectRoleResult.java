/*
 * Extends BaseResult with a single ProjectRole payload, held in data and reached through getData
 * and setData.
 */
package com.valredex.bean.result;

import com.valredex.bean.ProjectRole;

public class ProjectRoleResult extends BaseResult {

    private ProjectRole data;

    public ProjectRole getData() {
        return data;
    }

    public void setData(ProjectRole data) {
        this.data = data;
    }
}
