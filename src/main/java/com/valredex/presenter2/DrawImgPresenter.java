package com.valredex.presenter2;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valredex.act.DrawImgAct;
import com.valredex.bean.ImageItem;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.ImageItemManager;

import java.util.List;

public class DrawImgPresenter extends BasePresenter<DrawImgAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createImageModel();
    }

    public DrawImgPresenter(DrawImgAct view) {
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
     * 裁剪图片并保存
     *
     * @param imageItem 图片对象，包含图片的基本信息
     * @param rects 裁剪区域列表，每个Rect定义了图片上的一个裁剪区域
     * @param resultCode 保存完成后传给视图的值
     * @param fullImg 待裁剪的完整图片
     */
    public void cropImage(ImageItem imageItem, List<Rect> rects, int resultCode, Bitmap fullImg) {
        // The model takes the bitmap first, then the item and the rects, unlike this method's
        // parameter order.
        getView().showLoading();
        // 调用模型层的方法对图片进行裁剪，并保存结果
        ((ImageItemManager) model).cropAndSave(fullImg, imageItem, rects, new ImageItemManager.ImageOperationCallback() {

            @Override
            public void onDone() {
                // 当前方法无具体实现
            }

            // The caller's result code is forwarded unchanged, and only once the model reports onSaved.
            // onDone and onImagesLoaded are ignored.
            @Override
            public void onSaved() {
                getView().hideLoading();
                // 将resultCode传给视图
                getView().onImageSaved(resultCode);
            }

            @Override
            public void onImagesLoaded(List<ImageItem> data) {
                // 当前方法无具体实现
            }
        });

    }

}
