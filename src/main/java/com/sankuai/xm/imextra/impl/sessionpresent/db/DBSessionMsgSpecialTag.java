package com.sankuai.xm.imextra.impl.sessionpresent.db;

/**
 * A special tag that a message puts on its session (table "chat_msg_tag"): the session key
 * (chat), the message, the tag, where the tag came from (source, 0 from the message itself), the
 * message time (sts) and the time the tag stops counting (tts).
 */
public class DBSessionMsgSpecialTag {
    private String chat;
    private String msgUuid;
    private String tag;
    private int source;
    private long sts;
    private long tts;

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getTts() {
        return tts;
    }

    public void setTts(long tts) {
        this.tts = tts;
    }
}
