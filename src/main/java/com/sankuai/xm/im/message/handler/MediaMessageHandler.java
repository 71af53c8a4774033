package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.base.util.FileUtil;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.MediaMessage;

/**
 * Files of media messages.
 */
public class MediaMessageHandler {
    /**
     * Where the thumbnail of the message's file goes: the image folder, named after the file.
     */
    public static String buildThumbnailPath(MediaMessage msg) {
        String name = FileUtil.getFileName(msg.getPath());
        return IMClient.getInstance().getFilePath(3) + "thumb_" + (name.isEmpty() ? msg.getMsgUuid() : name) + ".jpg";
    }
}
