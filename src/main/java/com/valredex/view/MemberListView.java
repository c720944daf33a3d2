package com.valredex.view;

import com.valredex.bean.MemberItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Member callbacks; loading, invite, move and delete each report their failure separately, and
 * each success has its own callback.
 */
public interface MemberListView extends BaseView {
    void onMemberMoved();
    void onMemberDeleted();
    void showMembers(List<MemberItem> members);
    void onMembersFailed(BaseResult<?> result);
    void onInviteFailed(BaseResult<?> result);
    void onMoveFailed(BaseResult<?> result);
    void onDeleteFailed(BaseResult<?> result);

    void onMemberInvited();
}
