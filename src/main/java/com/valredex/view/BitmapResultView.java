package com.valredex.view;

import android.graphics.Bitmap;

import com.valredex.bean.result.BaseResult;

/**
 * Outcomes of the subject link screens: the QR code or its failure, and a linked mobile or its failure.
 */
public interface BitmapResultView extends BaseView {
    void showQrCode(Bitmap bitmap);
    void onLinkFailed(BaseResult<?> result);
    void onQrCodeFailed(BaseResult<?> result);
    void onMobileLinked();
}
