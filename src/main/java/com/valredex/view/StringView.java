package com.valredex.view;

import com.valredex.bean.result.BaseResult;

/**
 * Shows, clears and reports saving of a single name string.
 */
public interface StringView extends BaseView {
    void showName(String name);
    void onNameSaved(BaseResult<?> result);
    void clearName();
}
