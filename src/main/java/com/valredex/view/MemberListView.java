package com.valredex.view;

import com.valredex.bean.MemberItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Member callbacks; add, remove, update and invite each report separately, and showEmpty is its
 * own state.
 */
public interface MemberListView extends BaseView {
    void showMemberDialog();
    void hideMemberDialog();
    void showMembers(List<MemberItem> members);
    void onMemberAdded(BaseResult<?> result);
    void onMemberRemoved(BaseResult<?> result);
    void onMemberUpdated(BaseResult<?> result);
    void onMemberInvited(BaseResult<?> result);

    void showEmpty();
}
