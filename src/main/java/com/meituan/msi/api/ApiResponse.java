/*
 * Builds the answer to an API call, copying scope and name from the request. A success carries
 * code 0, message "ok" and data; a failure carries its own code, message, optional data and
 * ErrorInfo, or code 500 and a Throwable's message. type says whether the answer goes to a
 * callback or is a return value.
 */
package com.meituan.msi.api;

/**
 * The answer to one call: code 0 with data, or an error code with its message and detail.
 */
public class ApiResponse<T> {
    public enum ResponseType {
        callbackValue,
        returnValue
    }

    public static final int CODE_SUCCESS = 0;

    public String scope;
    public String name;
    public int code;
    public String msg;
    public T data;
    public ErrorInfo errorInfo;
    /**
     * Answers go to the callback unless a caller sets another type.
     */
    public ResponseType type = ResponseType.callbackValue;

    public static <T> ApiResponse<T> positiveResponse(ApiRequest<?> request, T data) {
        ApiResponse<T> response = create(request);
        response.code = CODE_SUCCESS;
        response.msg = "ok";
        response.data = data;
        return response;
    }

    public static ApiResponse<Object> negativeResponse(ApiRequest<?> request, int code, String msg, Object data, ErrorInfo errorInfo) {
        ApiResponse<Object> response = create(request);
        response.code = code;
        response.msg = msg;
        response.data = data;
        response.errorInfo = errorInfo;
        return response;
    }

    public static ApiResponse<Object> negativeResponse(ApiRequest<?> request, Throwable e, ResponseType type, ErrorInfo errorInfo) {
        // A Throwable always maps to code 500; a null message becomes "null" through
        // String.valueOf, while a null Throwable gives an empty message.
        ApiResponse<Object> response = negativeResponse(request, 500, e == null ? "" : String.valueOf(e.getMessage()), null, errorInfo);
        response.type = type;
        return response;
    }

    private static <T> ApiResponse<T> create(ApiRequest<?> request) {
        ApiResponse<T> response = new ApiResponse<>();
        // Without a request, scope and name stay null, and toString shows "null.null".
        if (request != null) {
            response.scope = request.getScope();
            response.name = request.getName();
        }
        return response;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success; any other code, even a positive one, is a failure.
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "ApiResponse{" + scope + "." + name + ", code=" + code + ", msg=" + msg + ", errorInfo=" + errorInfo + "}";
    }
}
