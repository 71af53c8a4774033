/*
 * Routes incoming messages to every registered handler through one listener shared by all
 * instances. Each constructor subscribes the instance to config changes under a key prefix picked
 * from the channel type. register() adds the instance to a static set and, the first time any
 * instance calls it, builds the shared listener and hands it to IMClient. On each delivery the
 * listener copies the set under its lock and calls onMessagesReceived on each handler in turn, so
 * a handler added during a delivery is only reached from the next one.
 */
package com.sankuai.xm.im.message.opposite;

import androidx.annotation.CallSuper;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.config.ConfigManager;
import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description 处理对端新消息的监听类,包含普通单聊,群聊,公众号.
 */
public abstract class OppositeMessageHandler implements ConfigManager.ConfigListener {
    /**
     * A synchronized wrapper locks single calls only, so iterating it needs an explicit lock on
     * the set, which the dispatch code takes.
     */
    public static Set<OppositeMessageHandler> instances = Collections.synchronizedSet(new HashSet<OppositeMessageHandler>(3));

    public static volatile IMClient.ReceiveMessageListener receiveListener = null;

    /**
     * @param channelType 1:普通会话; 2:群会话; 3:公众号会话;
     */
    public OppositeMessageHandler(int channelType) {
        String keyPrefix;
        // Type 2 maps to the group prefix and 3 to the public prefix; 1 and any other value,
        // including unknown ones, fall back to the plain prefix.
        if (channelType == 2) {
            keyPrefix = "groupOpposite";
        } else if (channelType == 3) {
            keyPrefix = "pubOpposite";
        } else {
            keyPrefix = "imOpposite";
        }
        ConfigManager.registerListener(keyPrefix, this);
    }

    @CallSuper
    public void register() {
        getInstances().add(this);
        // Double-checked on a volatile field: the unlocked read skips the lock once the listener
        // exists, and the locked re-check keeps two racing first calls from building two
        // listeners.
        if (receiveListener != null) {
            return;
        }
        synchronized (OppositeMessageHandler.class) {
            if (receiveListener != null) {
                return;
            }
            // 所有实例共用一个全局监听，收到消息后分发给每个实例
            receiveListener = new IMClient.ReceiveMessageListener() {
                @Override
                public void onReceived(final List<IMMessage> list, final boolean fromDB) {
                    Set<OppositeMessageHandler> registered = (Set<OppositeMessageHandler>) getInstances();
                    List<OppositeMessageHandler> handlers;
                    synchronized (registered) {
                        // Handlers run on this copy, outside the lock, so a handler that registers
                        // during a delivery cannot break the loop or block other register() calls.
                        handlers = new ArrayList<OppositeMessageHandler>(registered);
                    }
                    for (OppositeMessageHandler oppositeCoreMessageHandler : handlers) {
                        oppositeCoreMessageHandler.onMessagesReceived(list, fromDB);
                    }
                }
            };
            // Runs once per process; later register() calls only join the set that this listener
            // reads.
            IMClient.getInstance().registerReceiveMessageListener((short) -1, receiveListener);
        }
    }

    public static Set getInstances() {
        return instances;
    }

    /**
     * 收到对端消息
     *
     * @param list      收到消息列表
     * @param isOffline 监听回调传入的标志
     */
    public abstract void onMessagesReceived(final List<IMMessage> list, final boolean isOffline);
}
