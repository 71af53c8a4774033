package com.meituan.msi.api;

/**
 * Detail of an error: the kind of failure (type) and its code within that kind.
 */
public class ErrorInfo {
    public final int type;
    public final int code;

    public ErrorInfo(int type, int code) {
        this.type = type;
        this.code = code;
    }

    @Override
    public String toString() {
        return "ErrorInfo{type=" + type + ", code=" + code + "}";
    }
}
