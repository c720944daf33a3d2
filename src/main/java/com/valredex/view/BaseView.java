/*
 * Spinner and failure callbacks shared by every interface that extends it.
 */
package com.valredex.view;

import com.valredex.bean.result.BaseResult;

public interface BaseView {
    void showLoading();
    void hideLoading();
    void onError(BaseResult<?> result);
}
