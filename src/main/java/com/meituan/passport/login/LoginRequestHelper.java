/*
 * Builds the two network requests of the SMS-code login page and shows its failure dialog. init
 * must run first: it stores the fragment and the two parameter objects. createSmsService and
 * createLoginService attach these to a new request together with the given error handler and
 * success callback. Each create call returns a fresh, unsent request that the caller triggers with
 * send().
 */
package com.meituan.passport.login;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.common.dialogs.CommonDialog;
import com.meituan.passport.network.converter.ApiExceptionHandler;
import com.meituan.passport.network.converter.SmsResultConverter;
import com.meituan.passport.network.service.BaseNetworkRequest;
import com.meituan.passport.network.service.NetworkRequest;
import com.meituan.passport.network.service.SmsCodeService;
import com.meituan.passport.network.service.SmsLoginService;
import com.meituan.passport.network.successcallback.FragmentSuccessCallback;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SmsRequest;
import com.meituan.passport.pojo.request.SmsVerifyParams;
import com.meituan.passport.pojo.response.SmsResult;

/**
 * 动态密码登录页面统一网络工具类，主要为发短信和登录提供{@link NetworkRequest}；
 * 登录失败弹窗展示也在此类实现
 */
public class LoginRequestHelper {

    public Fragment fragment;

    public SmsRequest smsRequest;

    public SmsVerifyParams loginRequest;

    /**
     * Reads fields set by init; called before init, it attaches null params and a null fragment.
     */
    public NetworkRequest<SmsVerifyParams, User> createLoginService(ApiExceptionHandler onError, FragmentSuccessCallback<User> onSuccess) {
        BaseNetworkRequest<SmsVerifyParams, User> loginService = new SmsLoginService();
        loginService.setParams(loginRequest);
        loginService.setFragment(fragment);
        loginService.setExceptionHandler(onError);
        loginService.setSuccessCallback(onSuccess);
        return loginService;
    }

    /**
     * Same pattern as createLoginService, but for the SMS-code request, with an SmsResultConverter
     * as the success callback.
     */
    public NetworkRequest<SmsRequest, SmsResult> createSmsService(ApiExceptionHandler onError, SmsResultConverter<SmsResult> onSuccess) {
        NetworkRequest<SmsRequest, SmsResult> smsService = new SmsCodeService();
        smsService.setParams(smsRequest);
        smsService.setFragment(fragment);
        smsService.setExceptionHandler(onError);
        smsService.setSuccessCallback(onSuccess);
        return smsService;
    }

    public void init(Fragment fragment, SmsRequest smsRequest, SmsVerifyParams loginRequest) {
        this.fragment = fragment;
        this.smsRequest = smsRequest;
        this.loginRequest = loginRequest;
    }

    /**
     * Two-button dialog added under the tag "verifyFailed": the continue button runs onConfirm and
     * the cancel button runs onCancel.
     */
    public void showVerifyFailedDialog(FragmentManager fragmentManager, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        CommonDialog.CommonDialogBuilder.newBuilder()
                .message("登录失败，请稍后再试")
                .continueButtonText("重新提交")
                .cancelButtonText("取消")
                .continueButtonClickListener(onConfirm)
                .cancelButtonClickListener(onCancel)
                .build()
                .show(fragmentManager, "verifyFailed");
    }

    /**
     * Expected code length, for example 6 when PassportConfig enables six-digit SMS codes and 4
     * otherwise.
     */
    public int getMaxCodeLength() {
        return PassportConfig.useSixDigitSmsCode() ? 6 : 4;
    }
}
