/*
 * Unchecked exception that requires both a message and a cause.
 */
package com.meituan.android.mrn.exception;

public class MRNException extends RuntimeException {

    public MRNException(String message, Throwable cause) {
        super(message, cause);
    }
}
