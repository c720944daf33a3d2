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
     * @param siteId   请求参数
     * @param dataList 请求参数
     * @param getData  查询参数
     * @param progress 是否显示进度
     */
    public void loadForms(String siteId, String dataList, Map<String, String> getData, boolean progress) {
        // The progress flag gates only showLoading. hideLoading is still called at the
        // end of both callbacks.
        if (progress)
            getView().showLoading();

        // 执行查询操作
        ((RecordPresenter) model).getSubjectForms(siteId, dataList, getData, new ResultCallback() {
            // Status 0 passes the modules on, and status 3 with error code 101015 goes to
            // onError. Other statuses go to onModuleResult. A null data field throws and is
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
                        getView().onModuleResult(result);
                    }
                } catch (Exception e) {
                    // 在解析结果时遇到异常，显示一个异常状态
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onModuleResult(result);
                }

                getView().hideLoading();

            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                // 显示错误信息
                getView().onModuleResult(result);
            }
        });
    }

    /**
     * 删除表单数据
     *
     * @param getData 请求参数
     */
    public void deleteForm(Map<String, String> getData) {
        // showLoading is always called here, and hideLoading ends both callbacks.
        getView().showLoading();
        // 执行表单数据的删除操作
        ((RecordPresenter) model).addFollow(getData, new ResultCallback() {
            // Same routing as loadForms. Success clears the modules. Failures, including a
            // status-501 parse failure, go to onModuleSaved.
            @Override
            public void onSuccess(String data) {
                try {
                    // 转换数据结果
                    BaseResult result = new Gson().fromJson(data, BaseResult.class);
                    if (result.getStatus() == 0) {
                        // 请求成功，通知视图
                        getView().clearModules();
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 触发错误处理
                        getView().onError(result);
                    } else {
                        // 显示错误信息
                        getView().onModuleSaved(result);
                    }
                } catch (Exception e) {
                    // 在解析结果时遇到异常，显示一个异常状态
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onModuleSaved(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                // 显示错误信息
                getView().onModuleSaved(result);
            }
        });
    }
}
