/*
 * A background task that sends the poster request built from PosterLoadTask's cached config and
 * wires the reply to a PosterRequestCallback. Its fields carry the bean, listener, activity and
 * view that the callback and its posted runnables read later.
 */
package com.sankuai.android.share.common.util;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.request.ShareRequestClient;

public class PosterLoadRunnable implements Runnable {

    public final ShareBaseBean bean;
    public final PosterLoadTask.PosterLoadListener listener;
    public final FragmentActivity activity;
    public final View view;

    public PosterLoadRunnable(ShareBaseBean bean, PosterLoadTask.PosterLoadListener listener, FragmentActivity activity, View view) {
        this.bean = bean;
        this.listener = listener;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        // Reads the static config set by hasPosterConfig, so it must run after that check has
        // succeeded.
        new ShareRequestClient().request(PosterLoadTask.getPosterConfig().getRequestUrl(), PosterLoadTask.getPosterConfig().getRequestParams(), new PosterRequestCallback(this));
    }
}
