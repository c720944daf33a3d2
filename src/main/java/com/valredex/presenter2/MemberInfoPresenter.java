package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.MemberInfoAct;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.SubjectPresenter;
import com.valredex.api.ResultCallback;

import java.util.Map;

public class MemberInfoPresenter extends BasePresenter<MemberInfoAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createMemberModel();
    }

    public MemberInfoPresenter(MemberInfoAct view) {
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
     * 移除一个成员
     *
     * @param getData 请求参数
     */
    public void removeMember(Map<String, String> getData) {
        // Matched by hideLoading at the end of both callbacks, after the result has been
        // reported.
        getView().showLoading();
        // 执行实际的移除操作
        ((SubjectPresenter) model).deleteMember(getData, new ResultCallback() {
            // Status 0 calls onMemberDeleted, and status 3 with error code 101015 goes to
            // onError. Other statuses, or a parse failure as status 501, go to onDeleteFailed.
            @Override
            public void onSuccess(String data) {
                try {
                    // 尝试解析服务器返回的JSON数据为BaseResult对象
                    BaseResult result = new Gson().fromJson(data, BaseResult.class);

                    // 根据返回结果的状态码进行不同的处理
                    if (result.getStatus() == 0) {
                        // 移除成功时，通知视图
                        getView().onMemberDeleted();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 状态码为3且错误码为101015时的处理
                        getView().onError(result);
                    } else {
                        // 对于其他非成功状态码，显示失败结果
                        getView().onDeleteFailed(result);
                    }
                } catch (Exception e) {
                    // 在解析JSON数据发生异常时，创建一个错误状态的BaseResult对象
                    BaseResult result = new BaseResult();
                    result.setStatus(501);

                    // 展示异常结果
                    getView().onDeleteFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                // 移除成员失败时，展示错误信息
                getView().onDeleteFailed(result);
            }
        });
    }
}
