package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.FormListAct;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.FormResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.RecordPresenter;
import com.valredex.api.ResultCallback;

import java.util.Map;

public class FormListPresenter extends BasePresenter<FormListAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createFormModel();
    }

    public FormListPresenter(FormListAct view) {
        super(view);
    }

    /**
     * 创建并返回一个RecordPresenter实例
     * 该方法用于初始化一个处理表单数据的实例，它通过当前持有的View实例进行初始化
     *
     * @return 返回一个RecordPresenter类型的实例，用于管理表单数据
     */
    protected RecordPresenter createFormModel() {
        // 创建并返回一个RecordPresenter实例，它负责表单数据的处理
        return new RecordPresenter(view);
    }

    /**
     * 加载表单信息
     *
     * @param projectId 项目ID
     * @param subjectId 受试者ID
     * @param getData  查询参数
     * @param progress 是否显示进度
     */
    public void loadForms(String projectId, String subjectId, Map<String, String> getData, boolean progress) {
        // The progress flag gates only showLoading. hideLoading is still called at the
        // end of both callbacks.
        if (progress)
            getView().showLoading();

        // 执行查询操作
        ((RecordPresenter) model).getSubjectForms(projectId, subjectId, getData, new ResultCallback() {
            // Status 0 passes the modules on, and status 3 with error code 101015 goes to
            // onError. Other statuses go to onModulesFailed. A null data field throws and is
            // reported as status 501.
            @Override
            public void onSuccess(String data) {

                try {
                    // 转换数据结果
                    FormResult result = new Gson().fromJson(data, FormResult.class);

                    // 处理查询结果
                    if (result.getStatus() == 0) {
                        getView().showModules(result.getData().getModules());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 触发错误处理
                        getView().onError(result);
                    } else {
                        // 显示错误信息
                        getView().onModulesFailed(result);
                    }
                } catch (Exception e) {
                    // 在解析结果时遇到异常，显示一个异常状态
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onModulesFailed(result);
                }

                getView().hideLoading();

            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                // 显示错误信息
                getView().onModulesFailed(result);
            }
        });
    }

    /**
     * 添加随访
     *
     * @param getData 请求参数
     */
    public void addFollow(Map<String, String> getData) {
        // showLoading is always called here, and hideLoading ends both callbacks.
        getView().showLoading();
        // 执行添加随访的请求
        ((RecordPresenter) model).addFollow(getData, new ResultCallback() {
            // Same routing as loadForms. Success calls onFollowAdded. Failures, including a
            // status-501 parse failure, go to onFollowFailed.
            @Override
            public void onSuccess(String data) {
                try {
                    // 转换数据结果
                    BaseResult result = new Gson().fromJson(data, BaseResult.class);
                    if (result.getStatus() == 0) {
                        // 请求成功，通知视图
                        getView().onFollowAdded();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 触发错误处理
                        getView().onError(result);
                    } else {
                        // 显示错误信息
                        getView().onFollowFailed(result);
                    }
                } catch (Exception e) {
                    // 在解析结果时遇到异常，显示一个异常状态
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onFollowFailed(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                // 显示错误信息
                getView().onFollowFailed(result);
            }
        });
    }
}
