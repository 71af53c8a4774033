/*
 * Unchecked exception for state errors; it takes a message and a cause.
 */
package com.meituan.android.mrn.exception;

public class MRNStateException extends RuntimeException {

    public MRNStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
