/*
 * Delivers a list of RoleItem, or a BaseResult through onRolesResult.
 */
package com.valredex.view;

import com.valredex.bean.RoleItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

public interface RoleListView extends BaseView {
    void showRoles(List<RoleItem> roles);
    void onRolesResult(BaseResult<?> result);
}
