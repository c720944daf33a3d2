package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.MemberInviteAct;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.SubjectPresenter;
import com.valredex.api.ResultCallback;

import java.util.Map;

public class MemberInvitePresenter extends BasePresenter<MemberInviteAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createMemberModel();
    }

    public MemberInvitePresenter(MemberInviteAct view) {
        super(view);
    }

    /**
     * 创建并返回一个SubjectPresenter对象
     *
     * @return 返回一个与当前视图关联的SubjectPresenter对象
     */
    protected SubjectPresenter createMemberModel() {
        // 创建并返回一个SubjectPresenter对象
        return new SubjectPresenter(view);
    }

    /**
     * 邀请成员
     *
     * @param getData 请求参数
     */
    public void inviteMember(Map<String, String> getData) {
        // Matched by hideLoading at the end of both callbacks, after the result has been
        // reported.
        getView().showLoading();
        // 执行邀请成员的请求
        ((SubjectPresenter) model).inviteMember(getData, new ResultCallback() {
            // Status 0 calls onMemberInvited, and status 3 with error code 101015 goes to
            // onError. Other statuses, or a parse failure as status 501, go to onInviteFailed.
            @Override
            public void onSuccess(String data) {
                try {
                    // 尝试解析服务器返回的JSON数据为BaseResult对象
                    BaseResult result = new Gson().fromJson(data, BaseResult.class);

                    // 如果操作成功，通知视图
                    if (result.getStatus() == 0) {
                        getView().onMemberInvited();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 状态码为3且错误码为101015时的处理
                        getView().onError(result);
                    } else {
                        // 操作失败，显示失败结果
                        getView().onInviteFailed(result);
                    }
                } catch (Exception e) {
                    // 在解析JSON数据异常时，创建一个错误结果对象
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onInviteFailed(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                // 请求失败时，显示错误信息
                getView().onInviteFailed(result);
            }
        });
    }
}
