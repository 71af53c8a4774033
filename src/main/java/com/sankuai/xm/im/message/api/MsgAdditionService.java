package com.sankuai.xm.im.message.api;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.cache.MsgAdditionCache;
import com.sankuai.xm.im.message.bean.MsgAddition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Additions of messages (pins, votes and other marks a message gets after it was sent): the latest of
 * each message and the listeners of their changes.
 */
public class MsgAdditionService {
    private final MsgAdditionCache mCache = new MsgAdditionCache();

    /**
     * Additions changed; source tells where they came from (1 server push, 2 local change).
     */
    public interface MsgAdditionListener {
        void onAdditionChange(int source, List<MsgAddition> additions);
    }

    public void registerListener(short channel, MsgAdditionListener listener) {
        ServiceManager.getService(ListenerService.class).getListeners(MsgAdditionListener.class)
                .forKey(String.valueOf(channel)).add(listener);
    }

    public void unregisterListener(short channel, MsgAdditionListener listener) {
        ServiceManager.getService(ListenerService.class).getListeners(MsgAdditionListener.class)
                .forKey(String.valueOf(channel)).remove(listener);
    }

    /**
     * The latest addition of the message, from the local database.
     */
    public MsgAddition getAddition(long msgId) {
        return mCache.getByMsgId(msgId);
    }

    /**
     * Keeps the additions (a newer one of a message replaces the older) and tells the listeners of
     * their channel the ones that changed.
     */
    public void onAdditions(final int source, List<MsgAddition> additions) {
        if (CollectionUtils.isEmpty(additions)) {
            return;
        }
        Map<Short, List<MsgAddition>> byChannel = new java.util.LinkedHashMap<>();
        for (MsgAddition a : additions) {
            MsgAddition old = mCache.getByMsgId(a.getMsgId());
            if (!a.valid() || (old != null && old.getSts() > a.getSts())) {
                continue;
            }
            mCache.addOrUpdate(a);
            List<MsgAddition> l = byChannel.get(a.getChannel());
            if (l == null) {
                l = new ArrayList<>();
                byChannel.put(a.getChannel(), l);
            }
            l.add(a);
        }
        for (Map.Entry<Short, List<MsgAddition>> e : byChannel.entrySet()) {
            final List<MsgAddition> list = e.getValue();
            ServiceManager.getService(ListenerService.class).getListeners(MsgAdditionListener.class)
                    .forKey(String.valueOf(e.getKey())).traverse(new CollectionUtils.Visitor<MsgAdditionListener>() {
                        @Override
                        public boolean visit(MsgAdditionListener l) {
                            l.onAdditionChange(source, new ArrayList<>(list));
                            return false;
                        }
                    });
        }
    }
}
