/*
 * Holds the state and timing that the share channels have in common: a channel type string, a
 * weakly held callback and a cancellable check timer. After a channel hands off to an external
 * app, it calls scheduleShareCheck. After 500 ms, a failure toast is shown if the callback reports
 * isFinishing2. Otherwise success is notified 200 ms later and ends in onShareSuccess. Both timers
 * observe on the main thread, so the callback and the toasts run there.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.share.SharingContent;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.titans.protocol.utils.PublishCenter;
import com.sankuai.xm.base.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class ShareChannelBase implements ShareChannel {

    public final String channelType;
    /**
     * Weak, so a channel does not keep the callback's owner alive; once it is cleared, the delayed
     * check does nothing and onShareSuccess is not called.
     */
    public final WeakReference<ShareCallback> callbackRef;
    public Subscription timerSubscription;

    public ShareChannelBase(String channelType, ShareCallback shareCallback) {
        this.channelType = channelType;
        this.callbackRef = new WeakReference<>(shareCallback);
    }

    /**
     * Its subscription is not stored, so scheduleShareCheck's cancel does not reach a pending
     * success notice.
     */
    public void scheduleSuccessNotify() {
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyShareSuccess);
    }

    @Override
    public boolean shouldSkipCheck() {
        return false;
    }

    public void scheduleShareCheck(Context context) {
        // Cancels any earlier pending check, so repeated shares leave a single check timer
        // running.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }

        timerSubscription = Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dummy -> this.onDelayElapsed(context, dummy));
    }

    private void onDelayElapsed(Context context, Long dummy) {
        if (callbackRef.get() != null) {
            // A null context skips the toast branch and counts as success.
            if (context != null && callbackRef.get().isFinishing2()) {
                ToastUtils.showToast(context, "跳转失败");
            } else {
                scheduleSuccessNotify();
            }
        }
        // Clears the field after the delay fires, so the next scheduleShareCheck finds no active
        // timer to cancel.
        timerSubscription.unsubscribe();
        timerSubscription = null;
    }

    private void notifyShareSuccess(Long value) {
        // Only type "4" also publishes a global event with an empty JSON payload, and it does so
        // even when the callback is gone.
        if ("4".equals(channelType)) {
            PublishCenter.getInstance().publish("WOWShareSuccess", new JSONObject());
        }
        if (callbackRef.get() != null) {
            callbackRef.get().onShareSuccess();
        }
    }

    public String getChannelType() {
        return channelType;
    }

    public void logShareEvent(String details) {
        // Each line is prefixed with the channel name and type, so entries from different channels
        // and share types can be told apart.
        LogUtil.reportLoganWithTag("ShareChannel", String.format("渠道: %s, 方式: %s, 打印日志: ", getChannelName(), getChannelType()) + details);
    }

    public ShareBaseBean buildShareBean(SharingContent sharingContent) {
        String webPageUrl;
        try {
            webPageUrl = Uri.decode(sharingContent.getBase64());
        } catch (Exception e) {
            logShareEvent("解码WebpageUrl失败: " + e);
            webPageUrl = "";
        }
        // Returns null when the decoded link or the getImagePath value is empty; callers must
        // check for null before sharing.
        if (TextUtils.isEmpty(webPageUrl) || TextUtils.isEmpty(sharingContent.getImagePath())) {
            logShareEvent("生成ShareBaseBean失败, webPageUrl为空或者title为空");
            return null;
        }
        return new ShareBaseBean(
            sharingContent.getImagePath(),
            sharingContent.getQrContent(),
            webPageUrl,
            sharingContent.getDescription(),
            "");
    }
}
