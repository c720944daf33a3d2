package com.valredex.view;

import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Image list screen callbacks; the upload token and the failures come back apart.
 */
public interface ImageListView extends BaseView {
    void onUploadToken(String token);
    void showImages(List<ImageItem> images);
    void refresh();

    void onUploadTokenFailed(BaseResult<?> result);
    void onImagesFailed(BaseResult<?> result);
    void clearImages();
}
