package com.valredex.view;

import com.valredex.bean.ProjectItem;
import com.valredex.bean.UpdateData;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Project list callbacks; the project id is set as a long and update data is shown separately.
 */
public interface ProjectView extends BaseView {
    void setProjectId(long projectId);
    void showProjects(List<ProjectItem> projects);
    void showUpdate(UpdateData updateData);
    void onProjectResult(BaseResult<?> result);
}
