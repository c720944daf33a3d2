package com.valredex.view;

import com.valredex.bean.ProjectItem;
import com.valredex.bean.UpdateData;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Project list callbacks; the cache size in bytes and update data are reported separately.
 */
public interface ProjectView extends BaseView {
    void onCacheSize(long size);
    void showProjects(List<ProjectItem> projects);
    void showUpdate(UpdateData updateData);
    void onProjectResult(BaseResult<?> result);
}
