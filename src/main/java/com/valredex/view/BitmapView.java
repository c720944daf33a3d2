package com.valredex.view;

import android.graphics.Bitmap;

import com.valredex.bean.result.BaseResult;

/**
 * Bitmap screen callbacks; picker and edit state are toggled apart from the result callbacks.
 */
public interface BitmapView extends BaseView {
    void showBitmap(Bitmap bitmap);

    void onSaveResult(BaseResult<?> result);
    void onDownloadResult(BaseResult<?> result);
    void onShareResult(BaseResult<?> result);

    void showPicker();
    void hidePicker();
    void enableEdit();
    void disableEdit();
}
