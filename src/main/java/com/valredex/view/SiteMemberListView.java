package com.valredex.view;

import com.valredex.bean.SiteMemberItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Site member callbacks; loading and moving the member report their failures separately.
 */
public interface SiteMemberListView extends BaseView {
    void showSiteMembers(List<SiteMemberItem> members);
    void onMoveFailed(BaseResult<?> result);
    void onSiteMembersFailed(BaseResult<?> result);
    void onMemberMoved();
}
