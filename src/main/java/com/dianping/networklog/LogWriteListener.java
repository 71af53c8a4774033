package com.dianping.networklog;

/**
 * Told the result of writes and the errors of the log writer.
 */
public abstract class LogWriteListener {

    public void onWriteStatus(String message, int code) {
    }

    /**
     * An error code (negative) of a writer call, e.g. "clogan_write".
     */
    public void onError(String method, int code) {
        onWriteStatus(method, code);
    }
}
