package com.valredex.view;

import com.valredex.bean.ImageItem;

/**
 * Reports an image's upload or its failure with the item itself rather than a BaseResult.
 */
public interface ImageItemView extends BaseView {
    void onImageUploaded(ImageItem imageItem);
    void onUploadFailed(ImageItem imageItem);
}
