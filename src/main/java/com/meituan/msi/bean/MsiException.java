/*
 * Checked exception carrying a numeric code with its message; the message-only constructor
 * defaults the code to 500.
 */
package com.meituan.msi.bean;

public class MsiException extends Exception {
    public final int code;
    public final String message;

    public MsiException(int code, String message) {
        // super() gets no message here, which is why getMessage returns the stored field rather
        // than the superclass value.
        super();
        this.code = code;
        this.message = message;
    }

    public MsiException(String message) {
        super(message);
        this.code = 500;
        this.message = message;
    }

    public MsiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
