/*
 * Unchecked exception for failed API responses, with static helpers around it. One helper builds
 * the JSON-parse failure, one decides whether a status is an error, and getMsg turns any Throwable
 * into a user-facing message.
 */
package com.meituan.like.android.common.network.interceptor;

import com.google.gson.JsonParseException;

public class ApiException extends RuntimeException {

    private static final int OK = 200;
    /** 没有 code 节点的异常错误码 */
    private static final int NO_CODE_KEY_ERROR = Integer.MIN_VALUE;
    private static final int JSON_PARSE_ERROR = Integer.MAX_VALUE;
    private static final String JSON_PARSE_ERROR_MSG = "解析异常，请稍后重试";
    private static final String NETWORK_ERROR_MSG = "网络返回异常";
    private static final String DATA_PARSE_ERROR_MSG = "数据解析异常";
    private static final String DATA_FORMAT_ERROR_MSG = "数据格式异常";
    private static final String DEFAULT_ERROR_MSG = "网络异常，请稍后重试";


    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    public ApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public static ApiException getJsonParseException() {
        return new ApiException(JSON_PARSE_ERROR_MSG);
    }

    public static int getNoCodeKeyError() {
        return NO_CODE_KEY_ERROR;
    }

    /**
     * Any status other than 200 counts as an error: 203 gives true, 200 gives false.
     */
    public static boolean isApiExceptionWithData(int status) {
        return status != OK;
    }

    /**
     * The checks run in order. An ApiException keeps its own message, which for
     * ApiExceptionWithData is the JSON text. Gson parse failures and ClassCastException get fixed
     * messages. Anything else, including a null argument (instanceof is false for null), gets the
     * default message.
     */
    public static String getMsg(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return throwable.getMessage();
        }
        if (throwable instanceof JsonParseException) {
            return DATA_PARSE_ERROR_MSG;
        }
        if (throwable instanceof ClassCastException) {
            return DATA_FORMAT_ERROR_MSG;
        }
        return DEFAULT_ERROR_MSG;
    }
}
