/*
 * Logs a user in and loads the login captcha through a MultiRequestPresenter model, parsing each
 * reply with Gson. A status-0 login hands the user data and the request map to handleLoginData,
 * which on an io thread stores the account name and login data in AppPrefs, merges the user with
 * any copy held by LocalDataDao so that a stored gesture password is kept, and emits a result code
 * of 100, 101 or 102. That code reaches the view's onLoginResult on the main thread, followed by
 * hideLoading. Captcha replies are decoded into a bitmap for showCaptcha.
 */
package com.valredex.presenter2;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.valredex.act.LoginAct;
import com.valredex.bean.User;
import com.valredex.bean.UserData;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.ImgCodeResult;
import com.valredex.bean.result.UserResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.MultiRequestPresenter;
import com.valredex.api.ResultCallback;
import com.valredex.db.LocalDataDao;
import com.valredex.util.AppPrefs;
import com.valredex.util.BitmapUtils;
import com.valredex.util.StringUtils;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class LoginPresenter extends BasePresenter<LoginAct, BaseCallback> {

    /**
     * Both public requests cast model to MultiRequestPresenter, and that cast holds because this
     * override returns the instance built by createAccountModel.
     */
    @Override
    protected BaseCallback createModel() {
        return createAccountModel();
    }

    public LoginPresenter(LoginAct view) {
        super(view);
    }

    /**
     * 创建账户管理模型实例
     * 该方法用于创建并返回一个多请求处理器实例，该实例负责管理与账户相关的请求
     *
     * @return 返回一个类型为MultiRequestPresenter的实例，用于处理账户相关的请求
     */
    protected MultiRequestPresenter createAccountModel() {
        // 实例化并返回一个多请求处理器
        return new MultiRequestPresenter(view);
    }

    /**
     * 执行登录操作
     * 通过模型层提供的方法发送登录请求，成功时处理用户数据，失败时显示错误结果
     *
     * @param getData 登录请求参数，包括用户名等
     */
    public void login(Map<String, String> getData) {
        // Matched by hideLoading at the end of both callbacks.
        getView().showLoading();
        // 发送登录请求并处理响应
        ((MultiRequestPresenter) model).login(getData, new ResultCallback() {
            // Only status 0 goes on to handleLoginData, which gets the request map so the username
            // can be stored. Every other status, and a parse failure as 501, goes to onLoginFailed.
            // hideLoading then runs before the asynchronous save has finished.
            @Override
            public void onSuccess(String data) {
                try {
                    // 尝试解析服务器返回的JSON数据为UserResult对象
                    UserResult result = new Gson().fromJson(data, UserResult.class);

                    // 如果登录成功，处理用户数据
                    if (result.getStatus() == 0) {
                        // If the reply has no data field, data is null here and the getUserInfo
                        // call inside handleLoginData throws, so the view gets code 102 through
                        // onLoginResult rather than onLoginFailed.
                        handleLoginData(result.getData(), getData);
                    } else {
                        // 登录失败，展示失败结果
                        getView().onLoginFailed(result);
                    }
                } catch (Exception e) {
                    // 创建一个表示错误的BaseResult实例
                    BaseResult result = new BaseResult();
                    // 501 marks a reply that could not be parsed locally, so the view handles it
                    // on the same onLoginFailed path as a server-side error.
                    result.setStatus(501);
                    getView().onLoginFailed(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();

                // 处理登录失败的情况，将结果通过视图展示给用户
                getView().onLoginFailed(result);
            }
        });
    }

    /**
     * 登录前请求验证码
     * 该方法负责从服务器获取验证码图片，并处理成功或失败的情况
     *
     * @param getData 请求参数
     */
    public void loadLoginCaptcha(Map<String, String> getData) {
        // 执行请求，获取验证码
        ((MultiRequestPresenter) model).getCaptcha(getData, new ResultCallback() {
            // The captcha request makes no foreground or attached calls. Any failure, including a
            // bitmap decode exception, reaches onCaptchaFailed.
            @Override
            public void onSuccess(String data) {
                try {
                    // 尝试解析服务器返回的数据为ImgCodeResult对象
                    ImgCodeResult result = new Gson().fromJson(data, ImgCodeResult.class);
                    // 根据状态码处理不同情况
                    if (result.getStatus() == 0) {
                        // 成功状态码，解码验证码图片
                        Bitmap bitmap = BitmapUtils.decodeBitmap(result.getData());
                        // 展示验证码图片
                        getView().showCaptcha(bitmap);
                    } else {
                        // 对于非成功状态码，展示失败结果
                        getView().onCaptchaFailed(result);
                    }
                } catch (Exception e) {
                    // 发生异常时，创建错误结果并展示
                    BaseResult result = new BaseResult();
                    // A non-zero status is passed on as the parsed result itself, while a parse or
                    // decode failure is replaced by a fresh BaseResult with status 501.
                    result.setStatus(501);
                    getView().onCaptchaFailed(result);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                // 直接展示失败结果
                getView().onCaptchaFailed(result);
            }
        });
    }

    /**
     * 处理登录数据
     * 通过RxJava异步保存用户数据并处理手势密码，然后将结果码交给视图
     * 结果码：100 未保存手势密码，101 已保存手势密码，102 用户信息为空或处理出错
     *
     * @param data    登录返回的用户数据
     * @param getData 登录时的请求参数，包括用户名等
     */
    private void handleLoginData(final UserData data, final Map<String, String> getData) {
        // 异步处理登录数据，完成后通知视图
        Observable.create(new Observable.OnSubscribe<Integer>() {
            // Runs on an io-scheduler thread because of subscribeOn, so the preference and
            // database work stays off the main thread.
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    // 从登录结果中获取用户信息
                    User user = data.getUserInfo();
                    // Returning here skips both the saves and the trailing onCompleted, so the
                    // subscriber is completed just once on this path.
                    if (user == null) {
                        // 如果用户信息为空，直接返回错误码
                        subscriber.onNext(102);
                        subscriber.onCompleted();
                        return;
                    }

                    // 保存当前用户账号和登录结果
                    AppPrefs.setUserAccount(getData.get("username"));
                    // The username comes from the login request map, not from the reply, and a map
                    // without that key yields null.
                    AppPrefs.saveUserData(data);
                    // 查询本地数据库中保存的该用户信息
                    User localUser = LocalDataDao.getInstance().getUser(user.getId());
                    if (localUser == null) {
                        // 保存用户信息到本地数据库
                        LocalDataDao.getInstance().saveUser(user);
                        // 本地没有保存手势密码
                        subscriber.onNext(100);
                    } else {
                        // A local user with a blank gesture password is handled like a new one:
                        // the server copy is saved over it and the code is 100.
                        if (StringUtils.isBlank(localUser.getGesturePwd())) {
                            // 保存用户信息到本地数据库
                            LocalDataDao.getInstance().saveUser(user);
                            // 本地没有保存手势密码
                            subscriber.onNext(100);
                        } else {
                            // 保留本地的手势密码并更新用户信息
                            user.setGesturePwd(localUser.getGesturePwd());
                            // The gesture password is copied onto the server's user before saving,
                            // so the saved record keeps the one found locally.
                            LocalDataDao.getInstance().saveUser(user);
                            // 本地已经保存了手势密码
                            subscriber.onNext(101);
                        }
                    }
                } catch (Exception e) {
                    // 在处理过程中发生异常，设置错误码
                    subscriber.onNext(102);
                }

                // Reached after each normal branch and after the catch, so an exception still ends
                // the stream, with code 102 emitted before completion.
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                // 在主线程中更新UI
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Once the code has been delivered, hideLoading is called again on the
                        // main thread, even though login's own onSuccess already called it when
                        // the request returned.
                        getView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer i) {
                        // 将结果码交给视图
                        applyStatus(i);
                    }

                    // Passes the code on unchanged; for example, a user found locally with a
                    // gesture password arrives at the view as 101.
                    private void applyStatus(Integer code) {
                        // 设置结果
                        getView().onLoginResult(code);
                    }
                });
    }
}
