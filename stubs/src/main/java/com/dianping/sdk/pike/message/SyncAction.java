// Stand-in for the Pike long-connection push SDK (com.dianping.sdk.pike): a sync action sent upstream for an event.
package com.dianping.sdk.pike.message;

public class SyncAction {

    public final String event;

    public SyncAction(String event) {
        this.event = event;
    }
}
