/*
 * Template for sending a request owned by a fragment. sendSmsCode checks that the fragment has an
 * activity and that params are set. It then calls lockParams before createObservable, and hands
 * the Observable to a RequestLoader. Subclasses supply only the Observable and, optionally, the
 * parameter locking.
 */
package com.meituan.passport.network.service;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.handler.ExceptionHandlerChain;
import com.meituan.passport.handler.exception.DefaultExceptionHandler;
import com.meituan.passport.network.converter.RequestLoader;

import rx.Observable;

/**
 * 把参数锁定后交给 createObservable 发出，结果与错误经 RequestLoader 回到页面
 */
public abstract class BaseNetworkRequest<P, R> extends NetworkRequest<P, R> {

    protected abstract Observable<?> createObservable(P params);

    /**
     * Empty by default; subclasses override it to fix parameter values before they are read.
     */
    protected void lockParams(P params) {
    }

    @Override
    public void sendSmsCode() {
        FragmentActivity activity = getActivity();
        // A detached fragment or missing params means nothing is sent and no callback runs.
        if (activity == null || request == null) {
            return;
        }
        lockParams(request);
        Observable<?> observable = createObservable(request);
        // Subclasses return null to abort, e.g. when required fields are missing; no callback runs
        // then either.
        if (observable == null) {
            return;
        }
        // The only handler accepts everything, so every error goes to the failure callback. If
        // that callback is null, the handler returns true and the error ends there.
        RequestLoader.create()
                .setExceptionHandler(ExceptionHandlerChain.ExceptionHandlerFactory.create()
                        .add(new DefaultExceptionHandler(activity, getFailureCallback()))
                        .build())
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setSuccessCallback(getSuccessCallback())
                .execute();
    }
}
