/*
 * Wraps an ApiBean for an API handler, forwarding results, errors, callbacks and activity launches
 * to it and exposing its activity, container info and event dispatcher. The request is read from
 * the bean once, at construction.
 */
package com.meituan.msi.bean;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.meituan.msi.MSIAppContext;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ErrorInfo;
import com.meituan.msi.dispather.EventDispatcher;

public class MsiApiContext {
    public ApiBean context;
    public ApiRequest request;

    public MsiApiContext(@NonNull ApiBean context) {
        // The @NonNull annotation is not enforced at runtime, so a null bean is rejected here
        // instead of failing on first delegation.
        if (context == null) {
            throw new IllegalArgumentException("msiContext is null");
        }
        this.context = context;
        this.request = context.request;
    }


    public void sendError(int errorCode, String msg, ErrorInfo errorInfo) {
        // Codes below 500 throw only in debug builds; otherwise they still reach onError
        // unchanged.
        if (errorCode < 500) {
            //返回值只能大于等于500，小于500无意义
            if (MSIAppContext.isDebug()) {
                throw new IllegalArgumentException("errorCode < 500, code: " + errorCode + ", msg: " + msg);
            }
        }
        context.onError(errorCode, msg, errorInfo);
    }

    public void callback(String type, final String token, Object args) {
        context.callback(type, token, args);
    }

    public Activity getActivity() {
        return this.context.getActivity();
    }

    @NonNull
    public ContainerInfo getContainerInfo() {
        return this.context.getContainerInfo();
    }

    @NonNull
    public EventDispatcher getDispatcher() {
        return this.context.getDispatcher() ;
    }

    /**
     * Shorthand without extra error details, so the same 500 rule applies.
     */
    public void error(int code, String msg) {
        this.sendError(code, msg, null);
    }

    /**
     * Forwards the result to onSuccess; the type parameter adds no check.
     */
    public <T> void respond(T result) {
        this.context.onSuccess(result);
    }

    public void startIntent(Intent intent, int requestCode) {
        this.context.startActivityForResult(intent, requestCode);
    }

}
