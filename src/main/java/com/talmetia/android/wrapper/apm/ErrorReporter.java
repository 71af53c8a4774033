package com.talmetia.android.wrapper.apm;

/**
 * Receives the errors that the APM and crash set-up catches, under a tag that names where it happened.
 */
public interface ErrorReporter {

    void report(String errorTag, Throwable throwable);
}
