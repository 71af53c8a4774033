/*
 * Shares to Xiaohongshu as an image note. It picks a title and a description, renders the content
 * view to an image off the main thread, then passes one image path and both texts to
 * XhsShareSdkHelper. Last, it starts the base class's share check. A view is required; without one
 * nothing is shared and the call is only logged.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.like.android.R;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.SharingContent;
import com.meituan.like.android.share.XhsShareSdkHelper;
import com.sankuai.xm.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class XiaohongshuChannel extends ShareChannelBase {

    public XiaohongshuChannel(String channelType, ShareCallback shareCallback) {
        super(channelType, shareCallback);
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        if (context == null || sharingContent == null || sharingContent.getView() == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }
        // A non-empty getImagePath value replaces the fixed default title.
        String title = "Wow 创想我的美好世界";
        if (!TextUtils.isEmpty(sharingContent.getImagePath())) {
            title = sharingContent.getImagePath();
        }

        String description;
        boolean isDrama = "4".equals(getChannelType());
        String defaultContent = "为自己创造各式各样的AI，与它们共享无限乐趣。\n这里汇聚形形色色的想象，一起探索每一种神奇体验。\n一起来创造美好的想象世界。";
        // Type "4" takes its description from getTitle and falls back to the default, logging when
        // it does; other types use QR content or the default.
        if (isDrama) {
            String shareContent = sharingContent.getTitle();
            if (TextUtils.isEmpty(shareContent)) {
                logShareEvent("小红书分享剧情卡, xhsContent为空");
                description = defaultContent;
            } else {
                description = shareContent;
            }
        } else {
            if (!TextUtils.isEmpty(sharingContent.getQrContent())) {
                description = sharingContent.getQrContent();
            } else {
                description = defaultContent;
            }
        }
        // The tag line follows either description on a new line, e.g. QR content "Hi" becomes "Hi"
        // then the tags.
        description += "\n#Wow #WowAPP #Wow最能聊 #AI聊天 #AI情感陪伴 #WowAI世界";
        ToastUtils.showToast(context, "加载中");
        // Final copies let the lambda capture values that were assigned inside branches.
        final String shareTitle = title;
        final String shareDescription = description;
        ImageSaveHelper.createSharingImageObservable(sharingContent.getView())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                imagePath -> shareWithImages(context, shareTitle, shareDescription, imagePath),
                error -> onImageError(context, error)
            );
    }

    @Override
    public int getShareType() {
        return 6;
    }

    @Override
    public String getChannelName() {
        return "小红书";
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_red_book;
    }

    private void shareWithImages(Context context, String title, String description, String imagePath) {
        List<String> imagePathsList = new ArrayList<>();
        imagePathsList.add(imagePath);
        XhsShareSdkHelper.shareImageText(context, title, description, imagePathsList);
        // The check starts after the SDK call returns, so success is judged 500 ms later by the
        // callback's isFinishing2.
        scheduleShareCheck(context);
    }

    /**
     * Static and stateless; after a failed image, no share happens and no check is scheduled.
     */
    public static void onImageError(Context ctx, Throwable error) {
        ToastUtils.showToast(ctx, "图片生成失败");
    }
}
