package com.valredex.view;

import com.valredex.bean.ModuleItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Module list callbacks; saving and other module actions report through separate methods.
 */
public interface ModuleListView extends BaseView {
    void showModules(List<ModuleItem> menus);
    void onModuleSaved(BaseResult<?> result);
    void onModuleResult(BaseResult<?> result);
    void clearModules();
}
