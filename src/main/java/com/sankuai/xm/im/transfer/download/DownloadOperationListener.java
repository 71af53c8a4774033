package com.sankuai.xm.im.transfer.download;

/**
 * Hears the downloads of files: progress (in permille), state, success with the saved path, failure.
 */
public interface DownloadOperationListener {
    void onProgress(String url, String path, int progress);

    void onStateChanged(String url, String path, int state);

    void onSuccess(String url, String path);

    void onFailure(String url, String path, int code, String message);
}
