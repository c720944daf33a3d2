package com.valredex.view;

import com.valredex.bean.SiteMemberItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Site member callbacks; save results and other results are reported separately.
 */
public interface SiteMemberListView extends BaseView {
    void showSiteMembers(List<SiteMemberItem> members);
    void onSiteMemberSaved(BaseResult<?> result);
    void onSiteMemberResult(BaseResult<?> result);
    void clearSiteMembers();
}
