/*
 * Unchecked wrapper whose message comes from the wrapped throwable.
 */
package com.meituan.android.mrn.exception;

/**
 * Wrapped Exception
 */
public class MRNWrappedException extends RuntimeException {

    public MRNWrappedException(Throwable throwable) {
        super(throwable);
    }
}
