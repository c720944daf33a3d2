/*
 * Delivers a ProjectRole, or a BaseResult through onRoleResult.
 */
package com.valredex.view;

import com.valredex.bean.ProjectRole;
import com.valredex.bean.result.BaseResult;

public interface ProjectRoleView extends BaseView {
    void showProjectRole(ProjectRole projectRole);
    void onRoleResult(BaseResult<?> result);
}
