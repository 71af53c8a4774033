// Stand-in for the China Unicom one-key login SDK: a failure result.
package com.ztuni;

public class AuthError {
    private final int code;
    private final String message;

    public AuthError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
