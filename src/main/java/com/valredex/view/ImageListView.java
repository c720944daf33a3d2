package com.valredex.view;

import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Image list screen callbacks; upload and delete outcomes come back as BaseResult.
 */
public interface ImageListView extends BaseView {
    void showTitle(String title);
    void showImages(List<ImageItem> images);
    void refresh();

    void onUploadResult(BaseResult<?> result);
    void onDeleteResult(BaseResult<?> result);
    void clearImages();
}
