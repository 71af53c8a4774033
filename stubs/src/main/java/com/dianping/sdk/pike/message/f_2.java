// Stand-in for the Pike long-connection push SDK (com.dianping.sdk.pike): a sync action sent upstream for an event.
package com.dianping.sdk.pike.message;

public class f_2 {

    public final String event;

    public f_2(String event) {
        this.event = event;
    }
}
