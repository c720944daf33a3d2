/*
 * Searches subjects on the server and keeps a local history of search keys for SubjectSearchAct.
 * searchSubjects goes through the DataPresenter model and routes the parsed SubjectListResult by
 * status. The three history methods run LocalDataDao calls on an RxJava io thread and deliver to
 * the view on the Android main thread. Their onError handlers are empty, so a failed read or clear
 * leaves the view unchanged.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.SubjectSearchAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.SubjectListResult;
import com.valredex.db.LocalDataDao;
import com.valredex.presenter.DataPresenter;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubjectSearchPresenter extends BasePresenter<SubjectSearchAct, DataPresenter> {

    public SubjectSearchPresenter(SubjectSearchAct view) {
        super(view);
    }

    @Override
    protected DataPresenter createModel() {
        return createSearchModel();
    }

    protected DataPresenter createSearchModel() {
        return new DataPresenter(view);
    }

    /**
     * key goes to the model beside the query values; the loading state is hidden only after the
     * view has been told the outcome.
     */
    public void searchSubjects(String key, Map<String, String> values) {

        getView().showLoading();
        model.getSubjects(key, values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    SubjectListResult result = gson.fromJson(jsonString, SubjectListResult.class);
                    if (result.getStatus() == 0) {
                        getView().showSubjects(result.getData());

                    } else if (result.getStatus() == 3
                            && result.getErrorCode() == 101015) {
                        getView().onError(result);

                    } else {
                        // Every non-success outcome goes to onSubjectResult here, including parse
                        // failures as status 501 and transport failures as the callback's
                        // BaseResult.
                        getView().onSubjectResult(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSubjectResult(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().hideLoading();
                getView().onSubjectResult(baseResult);
            }
        });
    }

    public void loadSearchHistory() {

        // The view is read only when the list arrives, so a view detached by then makes getView
        // return null.
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                // getSearchKeys, saveSearchKey and clearSearchKeys are all called with the same
                // argument 0.
                subscriber.onNext(LocalDataDao.getInstance().getSearchKeys(0));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<String> list) {
                        getView().showStrings(list);
                    }
                });
    }

    public void saveSearchKeyword(String keyword) {

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // keyword is captured from the parameter, so it must stay effectively final;
                // nothing is emitted, and all the subscriber's handlers do nothing.
                LocalDataDao.getInstance().saveSearchKey(keyword, 0);

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String result) {
                    }
                });
    }

    public void clearSearchHistory() {

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                LocalDataDao.getInstance().clearSearchKeys(0);
                // The empty string exists only to trigger onNext, so the view's list is cleared
                // after clearSearchKeys returns; if that throws, RxJava sends the error to the
                // empty onError and the list stays.
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String result) {
                        getView().clearStrings();
                    }
                });
    }
}
