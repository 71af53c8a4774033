/*
 * Shares content to QQ Zone through the share library's launcher, choosing between a card built
 * from the content and an image rendered from its view. share dispatches on the inherited channel
 * type. shareImage renders the view on an io thread and passes the image path to shareText on the
 * main thread, which launches the share. Card and image launches each report back through their
 * own callback, which logs the type and status ordinal, toasts on FAILED and otherwise calls
 * scheduleSuccessNotify.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;

import com.meituan.like.android.R;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.SharingContent;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.SharePanel.ShareLauncher;
import com.sankuai.xm.base.util.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 分享到QQ空间渠道
 */
public class QzoneChannel extends ShareChannelBase {
    public QzoneChannel(String channelType, ShareChannel.ShareCallback callback) {
        super(channelType, callback);
    }

    @Override
    public int getShareType() {
        return 4;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_qq_zone;
    }

    @Override
    public String getChannelName() {
        return "QQ空间";
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        // Null becomes "" because switching on a null String would throw; "" then takes the image
        // route like any type not listed below.
        String type = getChannelType();
        if (type == null) type = "";
        switch (type) {
            case "1":
            case "4":
            case "7":
            case "8":
                shareCard(context, sharingContent);
                break;
            default:
                shareImage(context, sharingContent);
                break;
        }
    }

    public final void shareImage(Context context, SharingContent sharingContent) {
        // A missing context, content or view stops here with a log entry and no toast.
        if (context == null || sharingContent == null || sharingContent.getView() == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }

        ToastUtils.showToast(context, "加载中");

        QzoneChannel channel = this;
        // Rendering is subscribed on the io scheduler and observed on the main thread, so
        // shareText and onImageError run on the UI thread.
        ImageSaveHelper.createSharingImageObservable(sharingContent.getView()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((shareableImagePath) -> {
                    channel.shareText(context, shareableImagePath);
                }, (throwable) -> {
                    onImageError(context, throwable);
                });

    }

    private void shareText(Context context, String imagePath) {
        // The path produced by the render becomes the bean's first argument, passed together with
        // a true flag.
        ShareBaseBean bean = new ShareBaseBean(imagePath, true);
        QzoneChannel channel = this;
        ShareLauncher.share(context, ShareTypes.ShareChannelType.QZONE, bean, (type, status) -> {
            channel.onImageShareResult(context, type, status);
        });
    }

    public final void shareCard(Context context, SharingContent sharingContent) {
        if (context == null || sharingContent == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }

        ShareBaseBean shareBaseBean = buildShareBean(sharingContent);
        // A null bean ends the call without launching, logging or toasting.
        if (shareBaseBean == null) return;

        QzoneChannel channel = this;
        ShareLauncher.share(context, ShareTypes.ShareChannelType.QZONE, shareBaseBean, (type, status) -> {
            channel.onCardShareResult(context, type, status);
        });
    }

    private void onCardShareResult(Context context, ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        logShareEvent("QQ空间分享卡片结果回调: type = " + type + ", status = " + status.ordinal());
        // Only FAILED counts as failure; every other status reaches scheduleSuccessNotify.
        if (status == OnShareListener.ShareStatus.FAILED) {
            ToastUtils.showToast(context, "跳转失败");
        } else {
            scheduleSuccessNotify();
        }
    }

    private void onImageShareResult(Context context, ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        logShareEvent("QQ空间分享图片结果回调: type = " + type + ", status = " + status.ordinal());
        if (status == OnShareListener.ShareStatus.FAILED) {
            ToastUtils.showToast(context, "跳转失败");
        } else {
            scheduleSuccessNotify();
        }
    }

    /**
     * Shows the same fixed toast whatever the throwable is.
     */
    public static void onImageError(Context context, Throwable throwable) {
        ToastUtils.showToast(context, "图片生成失败");
    }
}
