/*
 * Holds one request's params, owning fragment and callbacks, all set through setters or public
 * fields before sending. send(), execute() and sendSmsCode() start the same request. Subclasses
 * read these fields only when the request is sent, so they must be set first.
 */
package com.meituan.passport.network.service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.network.converter.ApiExceptionHandler;
import com.meituan.passport.network.converter.SmsResultConverter;

/**
 * 一次登录相关的网络请求：参数、所属页面、成功回调与错误处理。send/execute 发出请求。
 */
public abstract class NetworkRequest<P, R> {

    public P request;
    public Fragment fragment;
    public ApiExceptionHandler failureCallback;
    public SmsResultConverter<R> successCallback;

    public void setRequest(P request) {
        this.request = request;
    }

    /**
     * Same as setRequest.
     */
    public void setParams(P params) {
        setRequest(params);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setExceptionHandler(ApiExceptionHandler handler) {
        this.failureCallback = handler;
    }

    /**
     * Same as setExceptionHandler, despite the different name.
     */
    public void setConverter(ApiExceptionHandler handler) {
        setExceptionHandler(handler);
    }

    public void setSuccessCallback(SmsResultConverter<R> callback) {
        this.successCallback = callback;
    }

    public ApiExceptionHandler getFailureCallback() {
        return failureCallback;
    }

    public SmsResultConverter<R> getSuccessCallback() {
        return successCallback;
    }

    public FragmentActivity getActivity() {
        // Null when no fragment is set or the fragment is not attached to an activity.
        return fragment == null ? null : fragment.getActivity();
    }

    /**
     * 发出请求
     */
    public abstract void sendSmsCode();

    /**
     * Both send() and execute() call sendSmsCode().
     */
    public void send() {
        sendSmsCode();
    }

    public void execute() {
        sendSmsCode();
    }
}
