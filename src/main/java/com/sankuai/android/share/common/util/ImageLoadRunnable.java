/*
 * Passes the request's bean back to the listener stored in its PosterLoadRunnable, as the step
 * posted to the poster handler after a successful request.
 */
package com.sankuai.android.share.common.util;

public class ImageLoadRunnable implements Runnable {

    public final PosterRequestCallback requestCallback;

    public ImageLoadRunnable(PosterRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        requestCallback.loadRunnable.listener.loadImage(requestCallback.loadRunnable.bean);
    }
}
