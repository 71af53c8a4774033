/*
 * Sends a request Observable and delivers its outcome on the main thread. The builder setters
 * collect the error handler, the Observable and the success callback, and execute() subscribes on
 * the io scheduler. Values wrapped in Response are unwrapped when the call succeeded. Non-success
 * responses and any Throwable are turned into an ApiException and passed to the error handler.
 */
package com.meituan.passport.network.converter;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.retrofit2.Response;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 在后台线程发出请求，主线程回调：成功交给 successCallback，失败转为 ApiException 交给错误处理
 */
public class RequestLoader<T> {

    /**
     * Whole-message match on text such as "HTTP 503 Service Unavailable"; group 1 captures 503,
     * and the reason text is optional.
     */
    private static final Pattern HTTP_ERROR = Pattern.compile("HTTP (\\d+)(?: (.*))?");

    private ApiExceptionHandler exceptionHandler;
    private FragmentManager fragmentManager;
    private Observable<T> observable;
    private SmsResultConverter<T> successCallback;

    public static <T> RequestLoader<T> create() {
        return new RequestLoader<>();
    }

    public RequestLoader<T> setExceptionHandler(ApiExceptionHandler handler) {
        this.exceptionHandler = handler;
        return this;
    }

    public RequestLoader<T> setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Raw types accept an Observable of any element type. The cast to T is unchecked, so a
     * mismatch only shows up inside the success callback.
     */
    @SuppressWarnings("unchecked")
    public RequestLoader<T> setObservable(Observable observable) {
        this.observable = observable;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RequestLoader<T> setSuccessCallback(SmsResultConverter callback) {
        this.successCallback = callback;
        return this;
    }

    /**
     * Without an Observable nothing is sent. The Subscription is not kept, so the request runs
     * until it completes or fails.
     */
    public void execute() {
        if (observable == null) {
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResult, this::onError);
    }

    @SuppressWarnings("unchecked")
    private void onResult(Object value) {
        // A Response with a non-2xx status goes to the error path and the success callback is
        // skipped; any other value reaches the callback unchanged.
        if (value instanceof Response) {
            Response<?> response = (Response<?>) value;
            if (!response.isSuccessful()) {
                onError(toApiException(response));
                return;
            }
            // The body of a successful response may still be null, and is passed on as is.
            value = response.body();
        }
        if (successCallback != null) {
            successCallback.onSuccess((T) value);
        }
    }

    private void onError(Throwable throwable) {
        // The handler's boolean result is ignored. With no handler set, the error is dropped.
        ApiException exception = throwable instanceof ApiException ? (ApiException) throwable : toApiException(throwable);
        if (exceptionHandler != null) {
            exceptionHandler.handle(exception, true);
        }
    }

    /**
     * 错误响应体为 {"code": 业务错误码, "message": 说明}
     */
    static ApiException toApiException(Response<?> response) {
        // Trace: HTTP 400 with body {"code":101,"message":"bad code"} gives code 101, message "bad
        // code", type "400" and statusCode 400. A missing field keeps the HTTP value for that
        // field.
        int code = response.code();
        String message = response.message();
        try {
            String body = response.errorBody() == null ? null : response.errorBody().string();
            if (body != null) {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                if (json.has("code")) {
                    code = json.get("code").getAsInt();
                }
                if (json.has("message")) {
                    message = json.get("message").getAsString();
                }
            }
        } catch (Exception ignored) {
            // 响应体不是错误 JSON 时沿用 HTTP 状态
        }
        // type carries the HTTP status as text; statusCode is set separately because the
        // constructor has no parameter for it.
        ApiException exception = new ApiException(message, null, code, String.valueOf(response.code()));
        exception.statusCode = response.code();
        return exception;
    }

    /**
     * An IOException reading "HTTP 502 Bad Gateway" gives code and statusCode 502. Any other
     * throwable, e.g. a SocketTimeoutException, gives code -1, statusCode 0 and its simple class
     * name as type. A null throwable gives empty message and type.
     */
    static ApiException toApiException(Throwable throwable) {
        int status = 0;
        if (throwable instanceof IOException && throwable.getMessage() != null) {
            Matcher matcher = HTTP_ERROR.matcher(throwable.getMessage());
            if (matcher.matches()) {
                status = Integer.parseInt(matcher.group(1));
            }
        }
        ApiException exception = new ApiException(throwable == null ? "" : throwable.getMessage(), throwable,
                status == 0 ? -1 : status, throwable == null ? "" : throwable.getClass().getSimpleName());
        exception.statusCode = status;
        return exception;
    }
}
