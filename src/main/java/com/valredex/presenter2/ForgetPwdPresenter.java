package com.valredex.presenter2;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.valredex.act.ForgetPwdAct;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.ImgCodeResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter.MultiRequestPresenter;
import com.valredex.api.ResultCallback;
import com.valredex.util.BitmapUtils;

import java.util.Map;

public class ForgetPwdPresenter extends BasePresenter<ForgetPwdAct, BaseCallback> {

    @Override
    protected BaseCallback createModel() {
        return createAccountModel();
    }

    public ForgetPwdPresenter(ForgetPwdAct view) {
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
     * 重置密码
     * 通过模型层发送请求，成功时通知视图，失败时显示错误结果
     *
     * @param postData 请求参数
     */
    public void resetPassword(Map<String, String> postData) {
        // showLoading here is matched by hideLoading at the end of both callbacks, after
        // the result has been reported.
        getView().showLoading();

        // 发送请求并处理响应
        ((MultiRequestPresenter) model).resetPassword(postData, new ResultCallback() {
            // There is no status-3 branch in this method. Status 0 calls onPasswordReset. Any non-zero
            // status, and a parse failure reported as status 501, goes to onResetFailed.
            @Override
            public void onSuccess(String data) {
                try {
                    // 尝试解析服务器返回的JSON数据为BaseResult对象
                    BaseResult result = new Gson().fromJson(data, BaseResult.class);

                    if (result.getStatus() == 0) {
                        getView().onPasswordReset();
                    } else {
                        // 请求失败，展示失败结果
                        getView().onResetFailed(result);
                    }
                } catch (Exception e) {
                    // 创建一个表示错误的BaseResult实例
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onResetFailed(result);
                }

                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();

                // 将失败结果通过视图展示给用户
                getView().onResetFailed(result);
            }
        });
    }

    /**
     * 发送重置密码的短信验证码
     * 该方法接收一个包含手机号等信息的Map对象，并执行发送验证码请求
     *
     * @param formData 请求参数
     */
    public void sendResetCode(Map<String, String> formData) {
        // showSending opens the request and hideSending closes it on both paths. Success calls
        // onCodeSent, and every failure goes to onSendCodeFailed.
        getView().showSending();

        // 执行密码重置操作，根据操作结果进行不同的处理
        ((MultiRequestPresenter) model).sendResetPwdCode(formData, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // 解析密码重置操作的结果
                    BaseResult result = new Gson().fromJson(data, BaseResult.class);

                    if (result.getStatus() == 0) {
                        getView().onCodeSent();
                    } else {
                        // 如果密码重置失败，显示失败结果
                        getView().onSendCodeFailed(result);
                    }
                } catch (Exception e) {
                    // 在解析结果异常时，创建一个错误结果并显示
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onSendCodeFailed(result);
                }

                getView().hideSending();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideSending();

                // 直接显示结果
                getView().onSendCodeFailed(result);
            }
        });
    }

    /**
     * 获取图形验证码
     * 请求验证码，并在接收到响应后处理验证码数据或失败结果
     *
     * @param getData 请求参数
     */
    public void loadCaptcha(Map<String, String> getData) {
        // 使用模型中的方法getCaptcha来执行请求，获取验证码
        ((MultiRequestPresenter) model).getCaptcha(getData, new ResultCallback() {
            // The captcha request shows no progress. Status 0 decodes the data into a bitmap. A
            // decode exception is handled like a parse failure and reaches onCaptchaFailed as status
            // 501.
            @Override
            public void onSuccess(String data) {
                try {
                    // 解析服务返回的数据，转换为ImgCodeResult对象
                    ImgCodeResult result = new Gson().fromJson(data, ImgCodeResult.class);

                    if (result.getStatus() == 0) {
                        // 将验证码数据转换为Bitmap对象
                        Bitmap bitmap = BitmapUtils.decodeBitmap(result.getData());
                        getView().showCaptcha(bitmap);
                    } else {
                        // 如果请求失败，直接显示结果
                        getView().onCaptchaFailed(result);
                    }
                } catch (Exception e) {
                    // 处理在解析或转换过程中可能出现的异常
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onCaptchaFailed(result);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().onCaptchaFailed(result);
            }
        });
    }
}
