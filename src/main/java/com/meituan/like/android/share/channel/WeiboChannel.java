/*
 * Shares to Weibo through the SDK instance from SinaWeiboInit. It builds a text from the
 * getImagePath value, a description, the decoded link and fixed hashtags, and can first render the
 * content view to an image file. It then sends one multi-message and starts the base class's share
 * check. With no view, or with a view tagged "KNBEmptyView", the text is sent alone. Otherwise a
 * loading toast appears and the message goes out once the image path arrives on the main thread.
 * If the image fails, only a toast is shown and no check is scheduled.
 */
package com.meituan.like.android.share.channel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.meituan.like.android.R;
import com.meituan.like.android.init.SinaWeiboInit;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.SharingContent;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sankuai.xm.base.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WeiboChannel extends ShareChannelBase {

    public WeiboChannel(String channelType, ShareCallback shareCallback) {
        super(channelType, shareCallback);
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        if (context == null || sharingContent == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }

        // This catch covers only the synchronous steps; the image subscription's callbacks run
        // later, after this block has exited.
        try {
            IWBAPI weiboApi = SinaWeiboInit.getWeiboApi();
            if (weiboApi == null) {
                ToastUtils.showToast(context, "跳转失败");
                logShareEvent("分享至新浪微博失败, 分享实例为空");
                return;
            }

            // A null view and the marker tag both mean there is nothing to render, so the
            // text-only message is sent straight away.
            if (sharingContent.getView() == null || "KNBEmptyView".equals(sharingContent.getView().getTag())) {
                sendWeiboMessage(weiboApi, context, sharingContent, null);
            } else {
                ToastUtils.showToast(context, "加载中");
                ImageSaveHelper.createSharingImageObservable(sharingContent.getView(), false, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        imagePath -> sendWithImage(weiboApi, context, sharingContent, imagePath),
                        error -> onImageError(context, error)
                    );
            }
        } catch (Exception e) {
            ToastUtils.showToast(context, "跳转失败");
            logShareEvent("分享至新浪微博失败, " + e.getLocalizedMessage());
        }
    }

    @Override
    public int getShareType() {
        return 5;
    }

    @Override
    public String getChannelName() {
        return "微博";
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_sina_weibo;
    }

    private void sendWithImage(IWBAPI weiboApi, Context context, SharingContent sharingContent, String imagePath) {
        sendWeiboMessage(weiboApi, context, sharingContent, imagePath);
    }

    /**
     * 构建微博分享TextObject, 包含文本+链接
     */
    public final TextObject buildTextObject(SharingContent sharingContent) {
        TextObject textObject = new TextObject();

        String content;
        String imagePath = sharingContent.getImagePath();
        String defaultContent = "为自己创造各式各样的AI，与它们共享无限乐趣。这里汇聚形形色色的想象，一起探索每一种神奇体验。一起来创造美好的想象世界。";

        // With no getImagePath value the whole body is a fixed slogan, so channel type, QR content
        // and title are ignored.
        if (!TextUtils.isEmpty(imagePath)) {
            // Types "1" and "3" join with "——", e.g. "Cat" with empty QR content gives "Cat——"
            // followed by the default line; type "4" prefers getTitle, then QR content, then the
            // default, on a new line; other types put QR content or the default on a new line.
            if ("1".equals(getChannelType()) ||
                "3".equals(getChannelType())) {
                String qrContent = sharingContent.getQrContent();
                if (TextUtils.isEmpty(qrContent)) {
                    qrContent = defaultContent;
                }
                content = String.format("%s——%s", sharingContent.getImagePath(), qrContent);
            } else if ("4".equals(getChannelType())) {
                String sharetext = sharingContent.getTitle();
                if (TextUtils.isEmpty(sharetext)) {
                    sharetext = TextUtils.isEmpty(sharingContent.getQrContent()) ? defaultContent : sharingContent.getQrContent();
                }
                content = String.format("%s\n%s", sharingContent.getImagePath(), sharetext);
            } else {
                String qrContent = sharingContent.getQrContent();
                if (TextUtils.isEmpty(qrContent)) {
                    qrContent = defaultContent;
                }
                content = String.format("%s\n%s", sharingContent.getImagePath(), qrContent);
            }
        } else {
            content = "Wow 创想我的美好世界\n\n为自己创造各式各样的AI，与它们共享无限乐趣。这里汇聚形形色色的想象，一起探索每一种神奇体验。一起来创造美好的想象世界。";
        }

        String webPageUrl;
        // The link starts on its own line; an empty or undecodable value adds nothing to the text.
        if (!TextUtils.isEmpty(sharingContent.getBase64())) {
            try {
                webPageUrl = "\n" + Uri.decode(sharingContent.getBase64());
            } catch (Exception e) {
                logShareEvent("解码WebpageUrl失败: " + e);
                webPageUrl = "";
            }
        } else {
            webPageUrl = "";
        }

        // The hashtag line is always appended, including after the fixed slogan.
        String finalContent = content + webPageUrl + "\n#Wow# #WowAPP# #Wow最能聊# #AI聊天# #AI情感陪伴# #Wow AI世界#";

        textObject.text = finalContent;
        return textObject;
    }

    /**
     * 构建微博分享图片Uri
     */
    public final Uri buildImageUri(Context context, String imagePath) {
        File imageFile = new File(imagePath);
        Uri imageUri = null;
        try {
            // The authority is the package name plus ".fileprovider", which must match a
            // FileProvider declared for this app; any failure yields null and the message is sent
            // without an image.
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
        } catch (Exception e) {
            logShareEvent("获取分享Uri失败: " + e);
        }
        return imageUri;
    }

    public final void sendWeiboMessage(IWBAPI weiboApi, Context context, SharingContent sharingContent, String imagePath) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = buildTextObject(sharingContent);

        // If no Uri can be built for the image, the image is dropped and the text still goes out.
        if (!TextUtils.isEmpty(imagePath)) {
            MultiImageObject multiImageObject = new MultiImageObject();
            ArrayList<Uri> imageList = new ArrayList<>();
            Uri imageUri = buildImageUri(context, imagePath);
            if (imageUri != null) {
                imageList.add(imageUri);
                multiImageObject.imageList = imageList;
                message.multiImageObject = multiImageObject;
            } else {
                logShareEvent("微博分享图片, uri为空");
            }
        }

        // The cast requires an Activity context; the check that follows judges success by whether
        // the callback reports isFinishing2 500 ms later.
        weiboApi.shareMessage((Activity) context, message, true);
        scheduleShareCheck(context);
    }

    public static void onImageError(Context ctx, Throwable error) {
        ToastUtils.showToast(ctx, "图片生成失败");
    }
}
