/*
 * Collects errors from the APM builders and sends each one to Sniffer, holding them in a queue
 * until delivery is switched on. report and flush both lock on the class, so once flush has set
 * enabled and drained the queue, later reports go straight out and none is left behind in the
 * queue. One shared instance is handed out through the holder class.
 */
package com.talmetia.android.wrapper.apmreporter;

import android.text.TextUtils;

import com.meituan.android.common.sniffer.Sniffer;
import com.talmetia.android.wrapper.apm.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// Queues errors until flush() is called, then sends them straight to the sniffer
public class BufferedErrorReporter implements ErrorReporter {
    /**
     * False until the first flush; static, so it belongs to the class rather than the instance.
     */
    public static volatile boolean enabled;
    public BlockingQueue<ErrorRecord> pending = new LinkedBlockingQueue<>();

    public static class ErrorRecord {
        public String tag;
        public String message;
        public String stackTrace;
    }

    private BufferedErrorReporter() {}


    /**
     * Prints the full trace into an in-memory buffer; if printing fails it returns a fixed literal
     * instead of throwing.
     */
    public static String getStackTrace(Throwable throwable){
        PrintStream printStream = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            printStream = new PrintStream(outputStream);
            throwable.printStackTrace(printStream);
            return outputStream.toString();
        } catch(Throwable e) {
            return "00^_^00";
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
    }

    /**
     * The holder creates the single instance when first used; the private constructor keeps other
     * code from making more.
     */
    public static class InstanceHolder {
        public static final BufferedErrorReporter instance = new BufferedErrorReporter();

        public static BufferedErrorReporter getInstance() {
            return instance;
        }
    }

    public static BufferedErrorReporter getReporter() {
        return InstanceHolder.getInstance();
    }


    @Override
    public void report(String errorTag, Throwable throwable) {
        // A null throwable is dropped, and a null or empty tag becomes "default".
        if (throwable == null) {
            return;
        }
        if (TextUtils.isEmpty(errorTag)) {
            errorTag = "default";
        }
        synchronized (BufferedErrorReporter.class) {
            if (enabled) {
                Sniffer.report("MetricXReporter", errorTag, "error", throwable.getMessage(), getStackTrace(throwable));
            } else {
                enqueue(errorTag, throwable);
            }
        }
    }

    public final void enqueue(String errorTag, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        ErrorRecord err = new ErrorRecord();
        err.tag = errorTag;
        err.message = throwable.getMessage();
        err.stackTrace = getStackTrace(throwable);
        // The queue is created without a capacity limit, so records accumulate in memory until
        // flush.
        pending.offer(err);
    }

    public void flush() {
        synchronized (BufferedErrorReporter.class) {
            // Set before draining, inside the lock, so a report waiting on the lock sees enabled
            // and sends directly once this returns.
            enabled = true;
            if (pending.isEmpty()) {
                return;
            } else {
                do {
                    ErrorRecord err = pending.poll();
                    if (err != null) {
                        Sniffer.report("MetricXReporter", err.tag, "error", err.message, err.stackTrace);
                    }
                } while (!pending.isEmpty());
            }
        }
    }
}
