package com.dianping.networklog;

/**
 * An upload run on the send executor. It reports 10001 when it starts and 10002 when it is done, and the result
 * code of the upload to its status listener.
 */
public abstract class UploadTask implements Runnable {

    public static final int STATUS_RUNNING = 10001;
    public static final int STATUS_DONE = 10002;

    public interface StatusCallback {
        void onStatusChanged(int status);
    }

    protected Logan.UploadStatusListener uploadStatusListener;
    protected StatusCallback statusCallback;

    public void setUploadStatusListener(Logan.UploadStatusListener listener) {
        this.uploadStatusListener = listener;
    }

    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    protected abstract int upload();

    protected abstract String markDate();

    @Override
    public void run() {
        if (statusCallback != null) {
            statusCallback.onStatusChanged(STATUS_RUNNING);
        }
        int code;
        try {
            code = upload();
        } catch (Exception e) {
            code = -1;
        }
        if (uploadStatusListener != null) {
            uploadStatusListener.onLisenterUploadLogStatus(markDate(), code);
        }
        if (statusCallback != null) {
            statusCallback.onStatusChanged(STATUS_DONE);
        }
    }
}
