/*
 * Base for services that own a presenter: onCreate builds it through the subclass's
 * createPresenter and attaches the service as its view, and onDestroy detaches it.
 */
package com.valredex.service;

import android.app.Service;

import com.valredex.presenter2.BasePresenter;
import com.valredex.view.BaseView;

/**
 * all services' base class<br>
 */
public abstract class BaseService<T extends BasePresenter, V extends BaseView> extends Service {

    protected T presenter;

    @Override
    public void onCreate() {
        presenter = createPresenter();
        // The cast requires each subclass to implement BaseView, or onCreate throws
        // ClassCastException.
        presenter.attachView((BaseView) this);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
    }

    /**
     * used to create presenter
     */
    protected abstract T createPresenter();
}
