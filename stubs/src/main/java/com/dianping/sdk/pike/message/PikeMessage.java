// Stand-in for the Pike long-connection push SDK (com.dianping.sdk.pike): one pushed message (e: payload, f: event).
package com.dianping.sdk.pike.message;

public class PikeMessage {

    private final String event;
    private final byte[] payload;

    public PikeMessage(String event, byte[] payload) {
        this.event = event;
        this.payload = payload;
    }

    public byte[] e() {
        return payload;
    }

    public String f() {
        return event;
    }
}
