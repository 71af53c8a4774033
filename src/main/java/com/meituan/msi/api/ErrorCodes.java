package com.meituan.msi.api;

public class ErrorCodes {
    /**
     * Kind 1: the API itself failed; kind 2: the params or the host made it fail.
     */
    public static final int TYPE_API = 1;
    public static final int TYPE_PARAM = 2;

    public static ErrorInfo of(int code) {
        return new ErrorInfo(TYPE_API, code);
    }

    public static ErrorInfo ofCode(int code) {
        return new ErrorInfo(TYPE_PARAM, code);
    }

    public static ErrorInfo ofType(int type) {
        return new ErrorInfo(type, 0);
    }

    public static ErrorInfo build(int code) {
        return new ErrorInfo(TYPE_API, code);
    }
}
