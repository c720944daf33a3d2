package com.valredex.view;

import com.valredex.bean.result.BaseResult;

/**
 * Preview callbacks: the upload token or its failure, and the deleted image.
 */
public interface StringView extends BaseView {
    void onUploadToken(String token);
    void onUploadTokenFailed(BaseResult<?> result);
    void onImageDeleted();
}
