package com.valredex.service;

import android.app.Service;

import com.valredex.presenter2.BasePresenter;
import com.valredex.view.BaseView;

/**
 * all services' base class<br>
 */
public abstract class BaseService<T extends BasePresenter, V extends BaseView> extends Service {

    protected T helper;

    @Override
    public void onCreate() {
        helper = createHelper();
        // This cast needs the subclass to also implement BaseView, or onCreate throws
        // ClassCastException.
        helper.attachView((BaseView) this);
    }

    @Override
    public void onDestroy() {
        helper.detachView();
    }

    /**
     * used to create presenter
     */
    protected abstract T createHelper();
}
