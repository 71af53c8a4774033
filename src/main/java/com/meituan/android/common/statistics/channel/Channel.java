package com.meituan.android.common.statistics.channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个埋点渠道：页面曝光（PV）、页面离开（PD）与模块曝光、点击等事件，以及渠道公共 tag
 */
public class Channel {

    /**
     * 一条埋点事件
     */
    public static final class Event {
        public final String nm;
        public final String pageInfoKey;
        public final String bid;
        public final String cid;
        public final Map<String, Object> lab;

        Event(String nm, String pageInfoKey, String bid, String cid, Map<String, Object> lab) {
            this.nm = nm;
            this.pageInfoKey = pageInfoKey;
            this.bid = bid;
            this.cid = cid;
            this.lab = lab == null ? Collections.emptyMap() : new HashMap<>(lab);
        }
    }

    private final String name;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, Object>> tags = new ConcurrentHashMap<>();

    public Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 已写入的事件（副本）
     */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> lab) {
        events.add(new Event("PV", pageInfoKey, null, cid, lab));
    }

    public void writePageDisappear(String pageInfoKey, String cid) {
        events.add(new Event("PD", pageInfoKey, null, cid, null));
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> lab) {
        events.add(new Event("PD", pageInfoKey, null, cid, lab));
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> lab, String cid) {
        events.add(new Event("MV", pageInfoKey, bid, cid, lab));
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> lab, String cid) {
        events.add(new Event("MC", pageInfoKey, bid, cid, lab));
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> lab, String cid) {
        events.add(new Event("ME", pageInfoKey, bid, cid, lab));
    }

    public void writeBizOrder(String pageInfoKey, String bid, Map<String, Object> lab, String cid) {
        events.add(new Event("BO", pageInfoKey, bid, cid, lab));
    }

    public void writeBizPay(String pageInfoKey, String bid, Map<String, Object> lab, String cid) {
        events.add(new Event("BP", pageInfoKey, bid, cid, lab));
    }

    public void writeSystemCheck(String pageInfoKey, String bid, Map<String, Object> lab, String cid) {
        events.add(new Event("SC", pageInfoKey, bid, cid, lab));
    }

    public void updateTag(String tagName, Map<String, Object> tag) {
        if (tagName != null && tag != null) {
            tags.put(tagName, new HashMap<>(tag));
        }
    }

    public Map<String, Object> getTag(String tagName) {
        return tags.get(tagName);
    }
}
