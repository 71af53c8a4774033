// Stand-in for the Pike push SDK (com.dianping.sdk.pike): the account-config channel runs in process; no push server is reached.
package com.dianping.sdk.pike.message;

/**
 * A message pushed on a Pike channel: its payload bytes and the event it carries.
 */
public class e_2 {

    private final byte[] data;
    private final String event;

    public e_2(byte[] data, String event) {
        this.data = data;
        this.event = event;
    }

    public byte[] e() {
        return data;
    }

    public String f() {
        return event;
    }
}
