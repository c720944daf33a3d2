package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.ImageResult;
import com.valredex.bean.result.UpTokenResult;
import com.valredex.fragment.CollectFragment;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.ImageItemManager;
import com.valredex.api.ResultCallback;

import java.util.List;
import java.util.Map;

/**
 * Every view call here is guarded by a null check on getView(), so callbacks that arrive after
 * the view is gone are dropped.
 */
public class CollectPresenter extends BasePresenter<CollectFragment, BaseCallback> {

    /**
     * Returns the image model; the casts to ImageItemManager in the request methods below depend
     * on this override.
     */
    @Override
    protected BaseCallback createModel() {
        return createImageModel();
    }

    public CollectPresenter(CollectFragment view) {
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
     * 向服务器请求图片数据
     * 并根据返回的结果进行相应的处理
     *
     * @param postData 请求参数
     */
    public void loadImages(Map<String, String> postData) {
        // 显示进度指示
        showProgress();

        // 使用模型类中的getImageList方法请求图片
        ((ImageItemManager) model).getImageList(postData, new ResultCallback() {
            // Status 0 shows the images. Status 3 with error code 101015 goes to onError instead
            // of the failure path, and any other status goes to onImagesFailed. Progress is hidden
            // after the branch, so every success path clears it, including the 501 one.
            @Override
            public void onSuccess(String data) {
                // Malformed JSON, or any other exception while handling the reply, is reported as
                // a result with status 501.
                try {
                    // 尝试解析服务器返回的JSON数据为ImageResult对象
                    ImageResult result = new Gson().fromJson(data, ImageResult.class);

                    // 根据返回结果的状态码进行不同的处理
                    // 当状态码为0时，表示请求成功，显示图片数据
                    if (result.getStatus() == 0) {
                        if (getView() != null)
                            getView().showImages(result.getData());
                    }
                    // 状态码为3且错误码为101015时的处理
                    else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        if (getView() != null)
                            getView().onError(result);
                    }
                    // 对于其他状态码，展示失败结果
                    else {
                        if (getView() != null)
                            getView().onImagesFailed(result);
                    }
                } catch (Exception e) {
                    // 初始化一个错误状态的BaseResult对象
                    BaseResult result = new BaseResult();
                    result.setStatus(501);

                    // 视图存在时，展示结果
                    if (getView() != null)
                        getView().onImagesFailed(result);
                }

                // 隐藏进度指示
                hideProgress();
            }

            /**
             * 处理失败回调的函数
             * 当获取数据失败或遇到错误时，此函数将被调用
             * @param result 包含失败信息的结果对象
             */
            @Override
            public void onFailure(BaseResult result) {
                // 隐藏进度条
                hideProgress();

                // 如果视图不为空，则显示结果
                if (getView() != null)
                    getView().onImagesFailed(result);
            }
        });
    }

    /**
     * 请求上传令牌
     *
     * @param postData 请求参数
     */
    public void loadUpToken(Map<String, String> postData) {
        // 显示加载进度
        showProgress();

        // 使用模型层的方法请求上传令牌
        ((ImageItemManager) model).getUploadToken(postData, new ResultCallback() {
            // Same status routing as loadImages, but only the token is handed to the view. A null
            // data field throws here and ends in onUploadTokenFailed with status 501.
            @Override
            public void onSuccess(String data) {
                try {
                    // 解析服务器返回的JSON数据为UpTokenResult对象
                    UpTokenResult result = new Gson().fromJson(data, UpTokenResult.class);
                    // 判断服务器返回的状态码，以确定如何处理当前请求结果
                    if (result.getStatus() == 0) {
                        // 状态码为0，表示请求成功，将上传令牌交给视图层
                        if (getView() != null)
                            getView().onUploadToken(result.getData().getUptoken());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 状态码为3且错误码为101015时的处理
                        if (getView() != null)
                            getView().onError(result);
                    } else {
                        // 对于其他非成功的状态码，调用视图层展示结果
                        if (getView() != null)
                            getView().onUploadTokenFailed(result);
                    }
                } catch (Exception e) {
                    // 创建一个表示错误的BaseResult对象，状态码设为501，用于标记异常情况
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    if (getView() != null)
                        getView().onUploadTokenFailed(result);
                }

                // 隐藏加载进度
                hideProgress();
            }

            // Progress is hidden before the view is notified, the reverse of the order on the
            // success path.
            @Override
            public void onFailure(BaseResult result) {
                // 隐藏加载进度
                hideProgress();
                if (getView() != null)
                    getView().onUploadTokenFailed(result);
            }
        });
    }

    /**
     * 加载图片列表
     */
    public void loadImageList(String dbName, String title, boolean done) {
        // 显示加载进度条
        showProgress();

        // 调用模型层的方法加载图片列表，处理加载结果
        ((ImageItemManager) model).loadImages(dbName, title, done, new ImageItemManager.ImageOperationCallback() {
            // Only onImagesLoaded hides the progress; onSaved and onDone leave it showing.
            @Override
            public void onSaved() {
                // 空实现
            }

            @Override
            public void onDone() {
                // 空实现，不处理完成事件
            }

            @Override
            public void onImagesLoaded(List<ImageItem> data) {
                // 隐藏加载进度条
                hideProgress();

                // 视图存在时显示图片列表
                if (getView() != null)
                    getView().showImages(data);
            }
        });
    }

    /**
     * 删除单张图片
     *
     * @param imageItem 待删除的图片对象
     */
    public void deleteImage(ImageItem imageItem) {
        // 显示进度条
        showProgress();

        // 调用模型层的deleteImage方法，处理图片删除逻辑
        ((ImageItemManager) model).deleteImage(imageItem, new ImageItemManager.ImageOperationCallback() {
            // Completion is taken from onDone alone; the other two callbacks are ignored.
            @Override
            public void onSaved() {
                // 空实现
            }

            @Override
            public void onDone() {
                // 隐藏进度条
                hideProgress();

                if (getView() != null)
                    // 通知视图删除完成
                    getView().refresh();
            }

            @Override
            public void onImagesLoaded(List<ImageItem> data) {
                // 空实现，不处理图片数据
            }
        });
    }

    /**
     * 删除多张图片
     *
     * @param imageList 包含要删除图片的列表
     */
    public void deleteImages(List<ImageItem> imageList) {
        // 显示加载进度条
        showProgress();

        // 调用模型类中的deleteImages方法，处理图片删除逻辑
        ((ImageItemManager) model).deleteImages(imageList, new ImageItemManager.ImageOperationCallback() {
            // As with a single image, onDone hides the progress and reports the deletion, and the
            // other callbacks are ignored.
            @Override
            public void onSaved() {
                // 空实现
            }

            @Override
            public void onDone() {
                // 隐藏加载进度条
                hideProgress();

                if (getView() != null)
                    // 通知视图删除完成
                    getView().refresh();
            }

            @Override
            public void onImagesLoaded(List<ImageItem> data) {
                // 空实现，不处理图片数据
            }
        });
    }

    /**
     * 显示进度条
     * 视图存在时调用视图的显示进度方法
     */
    private void showProgress() {
        // 检查当前视图是否存在，以避免在无效视图上显示进度条
        if (getView() != null)
            getView().showLoading();
    }

    /**
     * 隐藏进度条
     * 视图存在时调用视图的隐藏进度方法
     */
    private void hideProgress() {
        // 检查当前视图是否存在，以避免在无效视图上调用隐藏方法
        if (getView() != null)
            getView().hideLoading();
    }
}
