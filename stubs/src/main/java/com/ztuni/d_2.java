// Stand-in for the China Unicom one-key login SDK: a failure result (a = code, b = message).
package com.ztuni;

public class d_2 {
    private final int code;
    private final String message;

    public d_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
