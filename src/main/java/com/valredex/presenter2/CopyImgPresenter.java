package com.valredex.presenter2;

import com.valredex.act.CopyImgAct;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.ImageItemManager;

import java.util.ArrayList;
import java.util.Map;

public class CopyImgPresenter extends BasePresenter<CopyImgAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createImageModel();
    }

    public CopyImgPresenter(CopyImgAct view) {
        super(view);
    }

    /**
     * 创建图片管理模型实例
     * 用于创建并返回一个ImageItemManager类型的实例，该实例负责管理图片相关的业务逻辑
     *
     * @return ImageItemManager 图片管理类的实例
     */
    protected ImageItemManager createImageModel() {
        // 实例化并返回ImageItemManager，用于处理图片的相关操作
        return new ImageItemManager();
    }

    /**
     * 将图片复制到多个表单中
     *
     * @param imageItem 待复制的图片对象
     * @param formItems 表单列表，复制图片的目标表单
     */
    public void copyImageWithForm(ImageItem imageItem, ArrayList<FormItem> formItems) {

        // showLoading runs before the request. hideLoading runs only in onCopied, and
        // onFormIdsLoaded makes neither call.
        getView().showLoading();

        // 调用ImageItemManager的copyToForms方法，将图片复制到指定的表单
        ((ImageItemManager) model).copyToForms(imageItem, formItems, new ImageItemManager.FormIdsCallback() {

            /**
             * 复制完成后调用的回调方法
             */
            @Override
            public void onCopied() {
                // An empty result from copyToForms is what triggers clearing the inputs. Any form
                // ids that are loaded are ignored when copying.
                getView().hideLoading();
                // 清除界面上的输入内容
                getView().onCopied();
            }

            /**
             * 当表单ID被加载后调用的方法
             *
             * @param formIds 一个包含表单ID的映射，其中键和值都是字符串类型
             */
            @Override
            public void onFormIdsLoaded(Map<String, String> formIds) {

            }
        });
    }

    /**
     * 加载图片相关的表单ID信息，并交给视图展示
     *
     * @param imageItem 要加载的图片对象
     */
    public void copyImage(ImageItem imageItem) {
        // The callback roles are swapped here. onFormIdsLoaded passes the map straight to
        // showParams and onCopied does nothing, not even the hideLoading call.
        getView().showLoading();
        // 加载图片对应的表单ID信息
        ((ImageItemManager) model).loadFormIds(imageItem, new ImageItemManager.FormIdsCallback() {
            @Override
            public void onCopied() {

            }

            /**
             * 当表单ID被加载时调用的方法
             * @param formIds 包含表单ID和对应值的映射
             */
            @Override
            public void onFormIdsLoaded(Map<String, String> formIds) {
                getView().hideLoading();

                // 显示参数信息
                getView().showParams(formIds);
            }
        });
    }
}
