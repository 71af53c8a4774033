/*
 * Holds a single integer code; the no-argument constructor leaves it 0.
 */
package com.meituan.msi.bean;

public class ResultCode {
    public int code;

    public ResultCode() {

    }

    public ResultCode(int code) {
        this.code = code;
    }
}
