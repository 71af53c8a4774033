/*
 * Shares content to QQ friends through the share library's launcher, either as a card built from
 * the content or as an image rendered from its view. share picks the route from the inherited
 * channel type string. The image route renders the view off the main thread, then hands the
 * resulting file path to the launcher on the main thread. Both routes end in a launcher callback
 * that logs the outcome, shows a toast on FAILED and otherwise calls scheduleSuccessNotify.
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
 * 分享到QQ好友渠道
 */
public class QqFriendChannel extends ShareChannelBase {
    public QqFriendChannel(String channelType, ShareChannel.ShareCallback callback) {
        super(channelType, callback);
    }

    @Override
    public int getShareType() {
        return 3;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_qq_friend;
    }

    @Override
    public String getChannelName() {
        return "QQ好友";
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        // A switch on a null String throws NullPointerException, so null is mapped to "", which
        // falls through to the image route.
        String type = getChannelType();
        if (type == null) type = "";
        switch (type) {
            // Types "1", "4", "7" and "8" share a card; every other value, including an empty one,
            // shares an image.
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
        if (context != null && sharingContent != null && sharingContent.getView() != null) {
            // Shown at once because the image path arrives only after the asynchronous render
            // finishes.
            ToastUtils.showToast(context, "加载中");
            QqFriendChannel channel = this;
            // The render runs on the io scheduler and both callbacks run on the main thread, so
            // the toast and the launcher call happen on the UI thread; a render error only shows a
            // toast and logs nothing.
            ImageSaveHelper.createSharingImageObservable(sharingContent.getView()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe((shareableImagePath) -> {
                        channel.shareText(context, shareableImagePath);
                    }, (throwable) -> {
                        onImageError(context, throwable);
                    });
        } else {
            logShareEvent("分享失败, 参数不合法");
        }
    }

    private void shareText(Context context, String imagePath) {
        ShareBaseBean bean = new ShareBaseBean(imagePath, true);
        QqFriendChannel channel = this;
        ShareLauncher.share(context, ShareTypes.ShareChannelType.QQ, bean, (type, status) -> {
            channel.onImageShareResult(context, type, status);
        });
    }

    public final void shareCard(Context context, SharingContent sharingContent) {
        if (context != null && sharingContent != null) {
            ShareBaseBean shareBaseBean = buildShareBean(sharingContent);
            // When buildShareBean returns null the method just returns: there is no launch, no
            // toast and no log.
            if (shareBaseBean != null) {
                QqFriendChannel channel = this;
                ShareLauncher.share(context, ShareTypes.ShareChannelType.QQ, shareBaseBean, (type, status) -> {
                    channel.onCardShareResult(context, type, status);
                });
            }
        } else {
            logShareEvent("分享失败, 参数不合法");
        }
    }

    private void onCardShareResult(Context context, ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        logShareEvent("QQ好友分享卡片结果回调: type = " + type + ", status = " + status.ordinal());
        // Any status other than FAILED, not only an explicit success, takes the success path.
        if (status == OnShareListener.ShareStatus.FAILED) {
            ToastUtils.showToast(context, "跳转失败");
        } else {
            scheduleSuccessNotify();
        }

    }

    private void onImageShareResult(Context context, ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        logShareEvent("QQ好友分享图片结果回调: type = " + type + ", status = " + status.ordinal());
        if (status == OnShareListener.ShareStatus.FAILED) {
            ToastUtils.showToast(context, "跳转失败");
        } else {
            scheduleSuccessNotify();
        }

    }

    public static void onImageError(Context context, Throwable throwable) {
        ToastUtils.showToast(context, "图片生成失败");
    }
}
