package com.valredex.view;

import com.valredex.bean.result.BaseResult;

/**
 * Actions can be shown, hidden, enabled or disabled independently of their result callbacks.
 */
public interface ActionView extends BaseView {
    void showActions();
    void hideActions();
    void enableActions();
    void disableActions();
    void onActionResult(BaseResult<?> result);
    void onActionDone(BaseResult<?> result);
}
