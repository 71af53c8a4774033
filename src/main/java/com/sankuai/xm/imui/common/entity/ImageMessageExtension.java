/*
 * Parses a message's JSON extension string and reports whether its contentMsgType marks image
 * content.
 */
package com.sankuai.xm.imui.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageExtension {
    private static final String CONTENT_MSG_TYPE_IMAGE = "content_image";
    private static final String KEY_CONTENT_MSG_TYPE = "contentMsgType";

    /**
     * 消息类型，取值参考<tt>CONTENT_MSG_TYPE_XXX</tt>
     */
    private String contentMsgType;

    public static ImageMessageExtension createWithExtension(String extension) {
        ImageMessageExtension imme = new ImageMessageExtension();
        // Invalid JSON is ignored and leaves contentMsgType null, so isImageContentMsg returns
        // false. A missing key gives optString's empty string, which is also false.
        try {
            final JSONObject obj = new JSONObject(extension);
            imme.setContentMsgType(obj.optString(KEY_CONTENT_MSG_TYPE));
        } catch (JSONException e) {
        }
        return imme;
    }

    public boolean isImageContentMsg() {
        return CONTENT_MSG_TYPE_IMAGE.equals(contentMsgType);
    }

    public void setContentMsgType(String contentMsgType) {
        this.contentMsgType = contentMsgType;
    }
}
