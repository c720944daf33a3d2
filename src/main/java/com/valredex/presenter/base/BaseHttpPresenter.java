/*
 * Shared base of the request presenters: subclasses get a service from createService and pass its
 * observable to request. The activity given to the constructor bounds the life of each request and
 * also serves subclasses as a context.
 */
package com.valredex.presenter.base;

import com.valredex.act.BaseActivity;
import com.valredex.api.ApiClient;
import com.valredex.api.ApiService;
import com.valredex.api.ResultCallback;
import com.valredex.api.ViewLifeCycleEvent;
import com.valredex.model.BaseCallback;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the request models. A request runs on the io scheduler, its reply reaches the callback
 * on the main thread, and it is dropped once the activity has sent DESTROY.
 */
public abstract class BaseHttpPresenter implements BaseCallback {

    /**
     * Never reassigned, so every request made through this presenter is tied to this activity's
     * DESTROY event.
     */
    protected final BaseActivity<?, ?> activity;

    public BaseHttpPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * True signs the query (the /management endpoints); false sends the session cookie (the
     * /usercenter endpoints).
     */
    protected ApiService createService(boolean signed) {
        return ApiClient.getInstance().createService(signed);
    }

    /**
     * The lifecycle binding comes after observeOn, so a reply already queued for the main thread
     * when DESTROY arrives is dropped too, before the presenter has detached its view.
     */
    @SuppressWarnings("unchecked")
    protected void request(Observable<String> observable, ResultCallback callback) {
        // subscribeOn moves the network work to the io scheduler, whichever thread request is
        // called from.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<String>bindUntilEvent(ViewLifeCycleEvent.DESTROY))
                .subscribe(ApiClient.getInstance().newSubscriber(callback));
    }
}
