package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.RegisterAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.User;
import com.valredex.bean.UserData;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.UserResult;
import com.valredex.db.LocalDataDao;
import com.valredex.presenter.MultiRequestPresenter;
import com.valredex.util.AppPrefs;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class RegisterPresenter extends BasePresenter<RegisterAct, MultiRequestPresenter> {
    public RegisterPresenter(RegisterAct view) {
        super(view);
    }

    @Override
    protected MultiRequestPresenter createModel() {
        return new MultiRequestPresenter(view);
    }

    public void register(Map<String, String> formData){
        getView().showLoading();
        model.register(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    UserResult result = gson.fromJson(jsonString, UserResult.class);
                    // On status 0 the user is saved rather than the view being notified here. The
                    // view hears of success through onRegistered once saveUser finishes. There
                    // is no 101015 case, so every other status goes to onRegisterFailed.
                    if (result.getStatus() == 0) {
                        saveUser(result.getData());
                    }else {
                        getView().onRegisterFailed(result);
                    }
                }catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onRegisterFailed(result);
                }
                // This also runs on success, and saveUser calls hideLoading again when it
                // completes.
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onRegisterFailed(result);
            }
        });
    }

    public void sendCode(Map<String, String> formData){
        // Uses showSending before the request and hideSending after every outcome, in place of the
        // foreground and attached calls. Status 0 calls onCodeSent; every other status goes to
        // onSendCodeFailed.
        getView().showSending();
        model.sendRegisterCode(formData, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                    if (result.getStatus() == 0) {
                        getView().onCodeSent();
                    } else {
                        getView().onSendCodeFailed(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSendCodeFailed(result);
                }
                getView().hideSending();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideSending();
                getView().onSendCodeFailed(result);
            }
        });
    }

    /**
     * Saves the user data to AppPrefs, then the account from the user's mobile number, then the
     * user to LocalDataDao, in that order. After that it emits one null value and completes.
     */
    private void saveUser(final UserData userData){
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                AppPrefs.saveUserData(userData);
                // If user info is null, this throws before onNext is reached. onError then
                // reports it to the view as status 501.
                User user = userData.getUserInfo();
                AppPrefs.setUserAccount(user.getMobile());
                LocalDataDao.getInstance().saveUser(user);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onNext(Void aVoid) {
                getView().onRegistered();
            }

            @Override
            public void onCompleted() {
                getView().hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                BaseResult result = new BaseResult();
                result.setStatus(501);
                getView().onRegisterFailed(result);
            }
        });
    }
}
