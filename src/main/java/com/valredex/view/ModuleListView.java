package com.valredex.view;

import com.valredex.bean.ModuleItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Module list callbacks; loading and adding a follow-up report their failures separately.
 */
public interface ModuleListView extends BaseView {
    void showModules(List<ModuleItem> menus);
    void onFollowFailed(BaseResult<?> result);
    void onModulesFailed(BaseResult<?> result);
    void onFollowAdded();
}
