// Stand-in for the maker's analytics SDK (LX): one reporting channel. Events and tags are kept in
// memory and logged; nothing is uploaded.
package com.meituan.android.common.statistics.channel;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Channel {
    private static final String TAG = "Statistics";

    public final String name;
    public final List<String> events = new ArrayList<>();
    public final Map<String, Map<String, Object>> tags = new HashMap<>();

    public Channel(String name) {
        this.name = name;
    }

    private synchronized void write(String type, String pageInfoKey, String eventId, Map<String, Object> valLab, String cid) {
        String event = type + " " + eventId + " cid=" + cid + " page=" + pageInfoKey + " lab=" + valLab;
        events.add(event);
        Log.d(TAG, name + ": " + event);
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write("PV", pageInfoKey, null, valLab, cid);
    }

    public void writePageDisappear(String pageInfoKey, String cid) {
        write("PD", pageInfoKey, null, null, cid);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write("PD", pageInfoKey, null, valLab, cid);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("ME", pageInfoKey, bid, valLab, cid);
    }

    public void writeBizOrder(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("BO", pageInfoKey, bid, valLab, cid);
    }

    public void writeBizPay(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("BP", pageInfoKey, bid, valLab, cid);
    }

    public void writeSystemCheck(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("SC", pageInfoKey, bid, valLab, cid);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("MV", pageInfoKey, bid, valLab, cid);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("MC", pageInfoKey, bid, valLab, cid);
    }

    public synchronized void updateTag(String channelName, Map<String, Object> tag) {
        if (tag == null) {
            return;
        }
        Map<String, Object> current = tags.get(channelName);
        if (current == null) {
            current = new HashMap<>();
            tags.put(channelName, current);
        }
        current.putAll(tag);
    }
}
