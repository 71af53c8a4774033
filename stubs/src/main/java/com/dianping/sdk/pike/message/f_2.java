// Stand-in for the Pike push SDK (com.dianping.sdk.pike): the account-config channel runs in process; no push server is reached.
package com.dianping.sdk.pike.message;

/**
 * The client's acknowledgement that it has synced up to the given message event.
 */
public class f_2 {

    public final String event;

    public f_2(String event) {
        this.event = event;
    }
}
