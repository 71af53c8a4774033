/*
 * ErrorInfo under another name, keeping the same type and code.
 */
package com.meituan.msi.api;

public class ErrorDetail extends ErrorInfo {
    public ErrorDetail(int type, int code) {
        super(type, code);
    }
}
