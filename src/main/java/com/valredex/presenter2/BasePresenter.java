package com.valredex.presenter2;

import com.valredex.model.BaseCallback;
import com.valredex.view.BaseView;

import java.lang.ref.WeakReference;

/**
 * The view is held twice: strongly from the constructor until detachView, and weakly from attachView.
 */
public abstract class BasePresenter<T extends BaseView, M extends BaseCallback> {

    protected T view;

    private WeakReference<T> viewRef;

    // define M as a model
    protected M model;

    public BasePresenter(T view) {
        this.view = view;
    }

    public void attachView(T view) {
        viewRef = new WeakReference<T>(view);
        // The model exists only after attachView.
        model = createModel();
    }

    public void detachView() {
        view = null;
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public boolean isViewAttached() {
        return (viewRef != null && viewRef.get() != null);
    }

    /**
     * Returns null before attachView and after detachView.
     */
    public T getView() {
        return (viewRef != null ? viewRef.get() : null);
    }

    protected abstract M createModel();
}
