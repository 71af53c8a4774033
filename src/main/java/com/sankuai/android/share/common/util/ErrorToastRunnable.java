/*
 * Runs the failure step of a poster request: it hides the loading dialog of the activity that
 * started the load and shows a snackbar on that load's view.
 */
package com.sankuai.android.share.common.util;

import android.text.TextUtils;

import com.sankuai.android.share.common.ShareFragmentUtils;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public class ErrorToastRunnable implements Runnable {

    public final PosterRequestCallback requestCallback;
    public final String message;

    public ErrorToastRunnable(PosterRequestCallback requestCallback, String message) {
        this.requestCallback = requestCallback;
        this.message = message;
    }

    @Override
    public void run() {
        ShareFragmentUtils.hideLoading(requestCallback.loadRunnable.activity.getSupportFragmentManager());
        // An empty or null message falls back to a fixed default text.
        new SnackbarBuilder(requestCallback.loadRunnable.view, !TextUtils.isEmpty(message) ? message : "发生异常了，暂时无法生成图片～", 0).show();
    }
}
