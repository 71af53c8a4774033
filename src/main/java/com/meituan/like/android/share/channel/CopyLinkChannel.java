/*
 * Copies a share text to the system clipboard: it decodes the getBase64 value as a link, wraps it
 * in one of three templates chosen by channel type, and shows a toast for success or failure. No
 * share check is scheduled and no success callback is made, so the toast is the only result the
 * user sees.
 */
package com.meituan.like.android.share.channel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.meituan.like.android.share.SharingContent;

public class CopyLinkChannel extends ShareChannelBase {

    public CopyLinkChannel(String channelType, ShareCallback shareCallback) {
        super(channelType, shareCallback);
    }

    @Override
    public void share(Context context, SharingContent sharingContent) {
        if (context == null || sharingContent == null) {
            logShareEvent("分享失败, 参数不合法");
            return;
        }
        String link = sharingContent.getBase64();
        try {
            // Percent-escapes are decoded, e.g. "a%20b" becomes "a b"; if decoding throws, the raw
            // value is kept and the error is only logged.
            link = Uri.decode(link);
        } catch (Exception e) {
            logShareEvent("解码WebpageUrl失败: " + e);
        }
        if (TextUtils.isEmpty(link)) {
            logShareEvent("复制链接分享失败, 链接为空");
            KLToast.showShort(context, "复制失败, 请稍后再试");
            return;
        }
        String content;
        // Type "1" puts the getImagePath value into the invitation sentence with the link on the
        // next line; type "7" stacks the getImagePath value, QR content and link on three lines;
        // any other type uses the fixed sentence plus the link.
        if ("1".equals(getChannelType())) {
            content = String.format("快来Wow App跟%s聊天吧!\n%s", sharingContent.getImagePath(), link);
        } else if ("7".equals(getChannelType())) {
            content = String.format("%s\n%s\n%s", sharingContent.getImagePath(), sharingContent.getQrContent(), link);
        } else {
            content = String.format("Wow上的这段聊天记录太精彩了，快来看看吧!\n%s", link);
        }
        try {
            // Clipboard errors are caught, so a failing system service only logs and asks the user
            // to retry instead of crashing the share flow.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clip);
            KLToast.showShort(context, "链接复制成功");
        } catch (Exception e) {
            logShareEvent("分享时复制链接失败: " + e);
            KLToast.showShort(context, "请重试");
        }
    }

    @Override
    public int getShareType() {
        return 7;
    }

    @Override
    public String getChannelName() {
        return "复制链接";
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_sharing_copy_link;
    }
}
