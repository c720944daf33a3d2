package com.valredex.view;

import android.graphics.Bitmap;

import com.valredex.bean.result.BaseResult;

/**
 * Single-image callbacks with a count setter; save and delete outcomes come as BaseResult.
 */
public interface ImageView2 extends BaseView {
    void showImage(Bitmap bitmap);

    void setCount(int count);

    void onImageSaved(BaseResult<?> result);
    void onImageDeleted(BaseResult<?> result);
}
