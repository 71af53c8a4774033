/*
 * Builds the ordered list of share channels for a share type code, giving each channel the same
 * type and callback. The default list is built first and then replaced or extended for the codes
 * "7", "1", "4" and "3". Any other code, including null, keeps the default.
 */
package com.meituan.like.android.share;

import com.meituan.like.android.share.channel.CopyLinkChannel;
import com.meituan.like.android.share.channel.QqFriendChannel;
import com.meituan.like.android.share.channel.QzoneChannel;
import com.meituan.like.android.share.channel.SaveImageChannel;
import com.meituan.like.android.share.channel.ShareChannel;
import com.meituan.like.android.share.channel.WeChatFriendChannel;
import com.meituan.like.android.share.channel.WeiboChannel;
import com.meituan.like.android.share.channel.WeixinCircleChannel;
import com.meituan.like.android.share.channel.XiaohongshuChannel;
import com.meituan.like.android.share.channel.PlaceholderChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharingChannelFactory {

    public static List<ShareChannel> createChannels(String shareType, ShareChannel.ShareCallback callback, String label) {
        // In the default order, save image comes first, followed by the social channels.
        // Arrays.asList returns a fixed-size list, so it must be copied before anything is added.
        List<ShareChannel> channels = Arrays.asList(
                new SaveImageChannel(shareType, callback),
                new WeChatFriendChannel(shareType, callback),
                new WeixinCircleChannel(shareType, callback),
                new QqFriendChannel(shareType, callback),
                new QzoneChannel(shareType, callback),
                new WeiboChannel(shareType, callback),
                new XiaohongshuChannel(shareType, callback)
        );

        // Type 7 drops save image and Xiaohongshu and ends with copy link.
        if ("7".equals(shareType)) {
            channels = Arrays.asList(
                    new WeChatFriendChannel(shareType, callback),
                    new WeixinCircleChannel(shareType, callback),
                    new QqFriendChannel(shareType, callback),
                    new QzoneChannel(shareType, callback),
                    new WeiboChannel(shareType, callback),
                    new CopyLinkChannel(shareType, callback)
            );
        } else if ("1".equals(shareType)) {
            // Type 1 includes every channel and moves save image to the end, after copy link.
            channels = Arrays.asList(
                    new WeChatFriendChannel(shareType, callback),
                    new WeixinCircleChannel(shareType, callback),
                    new QqFriendChannel(shareType, callback),
                    new QzoneChannel(shareType, callback),
                    new WeiboChannel(shareType, callback),
                    new XiaohongshuChannel(shareType, callback),
                    new CopyLinkChannel(shareType, callback),
                    new SaveImageChannel(shareType, callback)
            );
        } else if ("4".equals(shareType)) {
            // Type 4 keeps the default order and appends copy link. The copy is needed because the
            // Arrays.asList result cannot grow.
            channels = new ArrayList<>(channels);
            channels.add(new CopyLinkChannel(shareType, callback));
        } else if ("3".equals(shareType)) {
            // Type 3 puts a PlaceholderChannel carrying label in front of the default channels.
            // The adapter renders it as the thumbnail cell when its share type is -1.
            List<ShareChannel> starChannels = new ArrayList<>();
            starChannels.add(new PlaceholderChannel(shareType, callback, label));
            starChannels.addAll(channels);
            channels = starChannels;
        }

        // The returned list is fixed-size for the default, "7" and "1" cases and an ArrayList for
        // "4" and "3". Adding to or removing from a fixed-size one throws, so callers should not
        // change its size.
        return channels;
    }
}
