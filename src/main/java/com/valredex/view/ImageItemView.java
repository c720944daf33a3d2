package com.valredex.view;

import com.valredex.bean.ImageItem;

/**
 * Reports a change with the changed item itself rather than a BaseResult.
 */
public interface ImageItemView extends BaseView {
    void showImageItem(ImageItem imageItem);
    void onImageItemChanged(ImageItem imageItem);
}
