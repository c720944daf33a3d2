package com.valredex.presenter2;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.valredex.act.LinkQrAct;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.ImgCodeResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.DataPresenter;
import com.valredex.api.ResultCallback;
import com.valredex.util.BitmapUtils;

import java.util.Map;

public class LinkQrPresenter extends BasePresenter<LinkQrAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createLinkModel();
    }

    public LinkQrPresenter(LinkQrAct view) {
        super(view);
    }

    /**
     * 创建并返回一个DataPresenter实例
     * 该实例与当前视图关联
     *
     * @return 返回一个DataPresenter类型的实例
     */
    protected DataPresenter createLinkModel() {
        // 创建数据呈现器实例
        return new DataPresenter(view);
    }

    /**
     * 加载二维码图片
     * 从服务器获取二维码图片，并在成功获取后交给视图显示
     *
     * @param getData 请求参数
     */
    public void loadQrCode(Map<String, String> getData) {
        // Matched by hideLoading at the end of both callbacks, after the view has been given
        // the bitmap or the failure.
        getView().showLoading();
        // 加载二维码图片
        ((DataPresenter) model).getQrCode(getData, new ResultCallback() {
            // Status 0 decodes the data into a bitmap, and status 3 with error code 101015 goes to
            // onError. Decode or parse exceptions become status 501 for onQrCodeFailed.
            @Override
            public void onSuccess(String data) {
                try {
                    // 转换数据结果
                    ImgCodeResult result = new Gson().fromJson(data, ImgCodeResult.class);
                    if (result.getStatus() == 0) {
                        Bitmap bitmap = BitmapUtils.decodeBitmap(result.getData());
                        // 将二维码图片交给视图显示
                        getView().showQrCode(bitmap);
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        // 触发错误处理
                        getView().onError(result);
                    } else {
                        // 二维码图片加载失败时，显示失败结果
                        getView().onQrCodeFailed(result);
                    }
                } catch (Exception e) {
                    // 在解析结果时遇到异常，显示一个异常状态
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onQrCodeFailed(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                // 二维码图片加载失败时，显示失败结果
                getView().onQrCodeFailed(result);
            }
        });
    }
}
