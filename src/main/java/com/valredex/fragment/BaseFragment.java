/*
 * Links a presenter to the fragment's life: onAttach builds it through the subclass's
 * createPresenter and attaches the fragment as its view, and onDestroy detaches it, so the
 * presenter exists from attach to destroy. View lifecycle events go out on a subject, and
 * bindUntilEvent gives a transformer that ends a stream when a chosen event arrives.
 */
package com.valredex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valredex.api.ViewLifeCycleEvent;
import com.valredex.presenter2.BasePresenter;
import com.valredex.view.BaseView;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * @description: base fragment that attaches a presenter and publishes view lifecycle events
 */
public abstract class BaseFragment<T extends BasePresenter, V extends BaseView> extends Fragment {
    protected T presenter;
    public Activity activity;

    protected abstract T createPresenter();

    /**
     * A PublishSubject does not replay, so a stream bound after an event has fired stops only at a
     * later emission of that event.
     */
    protected final PublishSubject<ViewLifeCycleEvent> lifeCycleSubject = PublishSubject.create();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        this.activity = (Activity) context;
        presenter = createPresenter();
        // Unchecked cast, so the subclass must itself implement the view type V that the presenter
        // expects.
        presenter.attachView((V) this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        lifeCycleSubject.onNext(ViewLifeCycleEvent.CREATE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifeCycleSubject.onNext(ViewLifeCycleEvent.DESTROY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /**
     * T here is the stream's element type, separate from the class's presenter type parameter.
     */
    public <T> Observable.Transformer<T, T> bindUntilEvent(@NonNull final ViewLifeCycleEvent lifecycleEvent) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> sourceObservable) {
                // Items pass through until the first matching event. takeUntil then unsubscribes
                // from the source and completes, so bindUntilEvent(DESTROY) ends a request when
                // onDestroyView runs.
                return sourceObservable.takeUntil(
                        lifeCycleSubject
                                .filter(new Func1<ViewLifeCycleEvent, Boolean>() {
                                    @Override
                                    public Boolean call(ViewLifeCycleEvent viewLifeCycleEvent) {
                                        return viewLifeCycleEvent.equals(lifecycleEvent);
                                    }
                                })

                );
            }
        };
    }
}
