package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.LinkMobileAct;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.DataPresenter;
import com.valredex.api.ResultCallback;

import java.util.Map;

public class LinkMobilePresenter extends BasePresenter<LinkMobileAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createLinkModel();
    }

    public LinkMobilePresenter(LinkMobileAct view) {
        super(view);
    }

    /**
     * 创建一个DataPresenter实例
     * 该实例与当前视图关联
     *
     * @return 返回一个DataPresenter实例
     */
    protected DataPresenter createLinkModel() {
        // 实例化并返回数据展示器，绑定当前视图
        return new DataPresenter(view);
    }

    /**
     * 绑定手机号的方法
     * 通过提供的getData参数，执行手机号绑定请求，并处理成功或失败的结果
     *
     * @param getData 请求参数
     */
    public void bindMobile(Map<String, String> getData) {
        // 执行DataPresenter的linkPatientMobile方法发送请求
        ((DataPresenter) model).linkPatientMobile(getData, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // hideLoading runs before the reply is parsed, and no showLoading call
                // precedes this request.
                getView().hideLoading();
                try {
                    // 转换数据结果
                    BaseResult result = new Gson().fromJson(data, BaseResult.class);

                    // Status 0 calls onMobileLinked, and status 3 with error code 101015 goes to
                    // onError. Other statuses and parse failures, as status 501, go to
                    // onLinkFailed.
                    if (result.getStatus() == 0) {
                        // 绑定成功，通知视图
                        getView().onMobileLinked();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 触发错误处理
                        getView().onError(result);
                    } else {
                        // 绑定失败，展示失败结果
                        getView().onLinkFailed(result);
                    }
                } catch (Exception e) {
                    // 在解析结果时遇到异常，显示一个异常状态
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onLinkFailed(result);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();

                // 展示失败结果
                getView().onLinkFailed(result);
            }
        });
    }
}
