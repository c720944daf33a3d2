package com.valredex.view;

import com.valredex.bean.result.BaseResult;

/**
 * Plain message display plus a BaseResult callback for name operations.
 */
public interface StringResultView extends BaseView {
    void showMessage(String msg);
    void onNameResult(BaseResult<?> result);
}
