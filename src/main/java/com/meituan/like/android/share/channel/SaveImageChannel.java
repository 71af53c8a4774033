/*
 * Saves the shared view as an image on the device instead of sending it anywhere. A RecyclerView
 * is saved synchronously through ScreenshotUtils and judged by the returned string. Any other view
 * goes through an asynchronous screenshot observable, whose success and error callbacks show the
 * toast. Every successful save, on either path, ends in scheduleSuccessNotify.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ScreenshotUtils;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.SharingContent;
import com.sankuai.xm.base.util.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SaveImageChannel extends ShareChannelBase {
    public SaveImageChannel(String channelType, ShareChannel.ShareCallback callback) {
        super(channelType, callback);
    }

    @Override
    public int getShareType() {
        return 0;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_save_image;
    }

    @Override
    public String getChannelName() {
        return "保存图片";
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        if (context == null || sharingContent == null || sharingContent.getView() == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }
        // This branch runs on the calling thread. A null or empty result from the save counts as
        // failure, because TextUtils.isEmpty covers both cases.
        if (sharingContent.getView() instanceof RecyclerView) {
            String res = ScreenshotUtils.saveRecycleViewToGallery(context, (RecyclerView) sharingContent.getView());
            if (TextUtils.isEmpty(res)) {
                ToastUtils.showToast(context, "图片保存失败，请重试");
            } else {
                ToastUtils.showToast(context, "图片保存成功");
                scheduleSuccessNotify();
            }
        } else {
            SaveImageChannel channel = this;
            // The screenshot is taken on the io scheduler and its result is delivered on the main
            // thread, where onSaveSuccess or onSaveError shows the toast.
            ImageSaveHelper.createScreenShotObservable(context, sharingContent.getView()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(path -> channel.onSaveSuccess(context, path),
                            throwable -> SaveImageChannel.onSaveError(context, throwable));
        }
    }

    private void onSaveSuccess(Context context, String imagePath) {
        ToastUtils.showToast(context, "图片保存成功");
        scheduleSuccessNotify();
    }

    public static void onSaveError(Context context, Throwable throwable) {
        ToastUtils.showToast(context, "图片保存失败，请重试");
    }
}
