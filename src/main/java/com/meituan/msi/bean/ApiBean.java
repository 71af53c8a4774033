/*
 * Carries one MSI call from the dispatcher to the API method and back, holding the request, the
 * owning MsiDispatcher and the listener that gets the answer. Every success and error overload
 * funnels into the synchronized answer method, which passes on only the first response and logs
 * and drops any later one using the answered flag. Through the dispatcher it also reaches the
 * container's activity, its events, activity results and permission requests.
 */
package com.meituan.msi.bean;

import android.app.Activity;
import android.content.Intent;

import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.ErrorInfo;
import com.meituan.msi.api.IEventListener;
import com.meituan.msi.context.PermissionResultCallback;
import com.meituan.msi.dispather.EventDispatcher;
import com.meituan.msi.dispather.MsiDispatcher;
import com.meituan.msi.log.MsiLog;

/**
 * One API call on its way through the dispatcher. The first answer (success or error) goes back
 * to the caller; later answers are dropped.
 */
public class ApiBean implements ApiContext, MsiBean {
    public ApiRequest request;
    public final MsiDispatcher dispatcher;
    public final IEventListener<ApiResponse<?>> resultListener;
    /**
     * Set by MsiDispatcher.invoke before the method runs; onActivityResult uses it to find the
     * instance that should get the result.
     */
    public Object apiInstance;
    /**
     * Written only under answer's lock; volatile so other threads, such as invokeMethod's check
     * after a call returns, see it without locking.
     */
    public volatile boolean answered;

    /**
     * request and resultListener may be null, as for the bean MsiDispatcher.onCreate gives its
     * modules; answers then reach no listener and are only logged.
     */
    public ApiBean(ApiRequest request, MsiDispatcher dispatcher, IEventListener<ApiResponse<?>> resultListener) {
        this.request = request;
        this.dispatcher = dispatcher;
        this.resultListener = resultListener;
    }

    @Override
    public void onSuccess(Object result) {
        answer(ApiResponse.positiveResponse(request, result));
    }

    public void success(Object result) {
        onSuccess(result);
    }

    @Override
    public void onError(int code, String msg, ErrorInfo errorInfo) {
        answer(ApiResponse.negativeResponse(request, code, msg, null, errorInfo));
    }

    public void onError(int code, String msg) {
        onError(code, msg, null);
    }

    /**
     * Overloads that take no code answer with 500.
     */
    public void onError(String msg) {
        onError(500, msg, null);
    }

    public void onError(String msg, ErrorInfo errorInfo) {
        onError(500, msg, errorInfo);
    }

    public void onErrorWithCode(int code, String msg, ErrorInfo errorInfo) {
        onError(code, msg, errorInfo);
    }

    public void onErrorWithData(int code, String msg, Object data, ErrorInfo errorInfo) {
        answer(ApiResponse.negativeResponse(request, code, msg, data, errorInfo));
    }

    public void onFail(String msg) {
        onError(500, msg, null);
    }

    public void onFailure(String msg, ErrorInfo errorInfo) {
        onError(500, msg, errorInfo);
    }

    public void fail(String msg) {
        onError(500, msg, null);
    }

    public void fail(int code, String msg) {
        onError(code, msg, null);
    }

    /**
     * synchronized so two threads answering at once cannot both pass the check. The flag flips
     * before the listener runs, so an answer made from inside the listener is dropped too.
     */
    private synchronized void answer(ApiResponse<?> response) {
        if (answered) {
            MsiLog.log("api answered twice, dropped: " + response);
            return;
        }
        answered = true;
        MsiLog.logApiResponse(response);
        if (resultListener != null) {
            resultListener.onEvent(response);
        }
    }

    /**
     * Sends an event to the container, e.g. the callbacks an API promised with isCallback.
     */
    public void callback(String scope, String name, Object args) {
        // Needs a non-null dispatcher, unlike getActivity and getApiContext, which return null
        // without one.
        getDispatcher().dispatchEvent(scope, name, args);
    }

    @Override
    public Activity getActivity() {
        com.meituan.msi.context.ApiContext apiContext = getApiContext();
        return apiContext == null ? null : apiContext.getActivity();
    }

    public com.meituan.msi.context.ApiContext getApiContext() {
        return dispatcher == null ? null : dispatcher.getApiContext();
    }

    public ContainerInfo getContainerInfo() {
        return dispatcher == null ? null : dispatcher.getContainerInfo();
    }

    public EventDispatcher getDispatcher() {
        // Returns the dispatcher itself, because MsiDispatcher is its own EventDispatcher.
        return dispatcher.getEventDispatcher();
    }

    /**
     * The result comes back through the container's onActivityResult to the API's own
     * onActivityResult(int, Intent, ApiBean).
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getActivity();
        if (activity == null) {
            // Without an activity the call answers with an error at once and registers nothing.
            onError(500, "activity is null", null);
            return;
        }
        // Registered before launching so the result for requestCode finds this bean; a later call
        // with the same code replaces it.
        dispatcher.addPendingResult(requestCode, this);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestPermissions(String[] permissions, String sceneToken, PermissionResultCallback callback) {
        dispatcher.requestPermissions(getActivity(), permissions, sceneToken, callback);
    }
}
