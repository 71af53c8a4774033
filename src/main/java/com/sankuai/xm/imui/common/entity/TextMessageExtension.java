/*
 * Parses a text message's JSON extension string and keeps both the parsed object and its
 * contentMsgType. It answers whether that type marks plain text or greeting content, and callers
 * can read further keys through getExtensionObj.
 */
package com.sankuai.xm.imui.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字消息类型扩展
 */
public class TextMessageExtension {
    private static final String CONTENT_MSG_TYPE_TEXT = "content_text";
    private static final String CONTENT_MSG_TYPE_GREETING = "content_greeting";
    private static final String KEY_CONTENT_MSG_TYPE = "contentMsgType";

    /**
     * 消息类型，取值参考<tt>CONTENT_MSG_TYPE_XXX</tt>
     */
    private String contentMsgType;

    private JSONObject extensionObj;

    public static TextMessageExtension createWithExtension(String extension) {
        TextMessageExtension tme = new TextMessageExtension();
        try {
            final JSONObject obj = new JSONObject(extension);
            // The object is stored before the type is read, so getExtensionObj holds the parsed
            // JSON even when contentMsgType is absent. On invalid JSON both fields stay null and
            // both checks return false.
            tme.setExtensionObj(obj);
            tme.setContentMsgType(obj.optString(KEY_CONTENT_MSG_TYPE));
        } catch (JSONException e) {
        }
        return tme;
    }

    public boolean isGreetingContentMsg() {
        return CONTENT_MSG_TYPE_GREETING.equals(contentMsgType);
    }

    public boolean isTextContentMsg() {
        return CONTENT_MSG_TYPE_TEXT.equals(contentMsgType);
    }

    public void setContentMsgType(String contentMsgType) {
        this.contentMsgType = contentMsgType;
    }

    public void setExtensionObj(JSONObject extensionObj) {
        this.extensionObj = extensionObj;
    }

    public String getContentMsgType() {
        return contentMsgType;
    }

    public JSONObject getExtensionObj() {
        return extensionObj;
    }
}
