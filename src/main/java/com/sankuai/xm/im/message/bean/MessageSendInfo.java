package com.sankuai.xm.im.message.bean;

/**
 * A message that carries media to send or download (the base of MediaMessage): it knows which urls
 * belong to it, so a finished download can be matched to the messages it refreshes.
 */
public class MessageSendInfo extends IMMessage {

    public MessageSendInfo() {
    }

    public boolean containsUrl(String url) {
        return false;
    }
}
