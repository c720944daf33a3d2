package com.valredex.view;

import android.graphics.Bitmap;

import com.valredex.bean.result.BaseResult;

/**
 * Bitmap load, save and upload callbacks; clearing is reported without a result.
 */
public interface BitmapResultView extends BaseView {
    void onBitmapLoaded(Bitmap bitmap);
    void onBitmapSaved(BaseResult<?> result);
    void onBitmapUploaded(BaseResult<?> result);
    void onBitmapCleared();
}
