/*
 * Holds the content of an audio message: a duration, a codec code and an stt string, set and read
 * as plain fields on top of the media fields of MediaMessage.
 */
package com.sankuai.xm.im.message.bean;

public class AudioMessage extends MediaMessage {
    private int duration;
    private short codec;
    private String stt;

    public AudioMessage() {
        // The constructor stamps msgType 2 on the envelope, so every new instance reports that
        // type until setMsgType is called again.
        setMsgType(2);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public short getCodec() {
        return codec;
    }

    public void setCodec(short codec) {
        this.codec = codec;
    }

    public String getStt() {
        return stt;
    }

    public void setStt(String stt) {
        this.stt = stt;
    }

}
