/*
 * Fragment-hosting counterpart of BaseActivity. It creates and attaches a presenter in onCreate,
 * publishes CREATE, PAUSE, STOP and DESTROY to lifecycleSubject for bindUntilEvent, and reports
 * resume and pause to MobclickAgent. Unlike BaseActivity, it has no shouldCheckGesture field, so
 * every stop that finds the app in the background arms the lock, including trips to camera or
 * gallery apps. The lock opens GestureVerifyAct when a sid exists and at least 60 seconds passed.
 */
package com.valredex.act;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.valredex.api.ViewLifeCycleEvent;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;
import com.valredex.view.BaseView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import rx.functions.Func1;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Same lifecycle and gesture-lock handling as BaseActivity, for fragment hosts. Its static
 * stayedInForeground is a separate field from BaseActivity's.
 */
public abstract class BaseFragmentActivity<T extends BasePresenter, V extends BaseView> extends FragmentActivity{

    protected T presenter;
    /**
     * Time of the last onStop that found the app in the background; onResume compares it with now.
     */
    private long backgroundTimestamp;
    static boolean stayedInForeground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleSubject.onNext(ViewLifeCycleEvent.CREATE);
        presenter = createPresenter();
        // The subclass must implement BaseView, or this cast throws.
        presenter.attachView((BaseView) this);
    }

    protected abstract void initViews();

    protected abstract T createPresenter();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (!stayedInForeground) {
            stayedInForeground = true;
            // 锁屏验证启动条件
            if (!StringUtils.isBlank(AppPrefs.getSid())
                    && System.currentTimeMillis() - backgroundTimestamp >= 60000L) {
                startActivity(new Intent(this, GestureVerifyAct.class));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ViewLifeCycleEvent.PAUSE);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ViewLifeCycleEvent.STOP);
        // There is no opt-out flag here, so any stop while the package is not at foreground
        // importance marks the app as backgrounded.
        if (!isAppInForeground()) {
            stayedInForeground = false;
            backgroundTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleSubject.onNext(ViewLifeCycleEvent.DESTROY);

        // Clears any pending background mark, so a destroyed activity leaves no lock behind.
        stayedInForeground = true;
        presenter.detachView();
    }

    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            // A null process list counts as being in the background, so that case arms the lock.
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Activity方面的生命周期管理
     */
    protected final PublishSubject<ViewLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    /**
     * takeUntil ends the source on the first matching event; for example, bindUntilEvent(STOP)
     * completes a stream in onStop, and later PAUSE or DESTROY events do not affect it.
     */
    public <T> Observable.Transformer<T, T> bindUntilEvent(@NonNull final ViewLifeCycleEvent viewLifeCycleEvent) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> sourceObservable) {
                return sourceObservable.takeUntil(lifecycleSubject.filter(
                        new Func1<ViewLifeCycleEvent, Boolean>() {
                            @Override
                            public Boolean call(ViewLifeCycleEvent event) {
                                return event.equals(viewLifeCycleEvent);
                            }
                        })
                );
            }
        };
    }


}
