/*
 * Wraps message status changes as "dxsdk.messagesStatusChange" events with channel -1. The
 * listener is built by ImListenerFactory, but this publisher never registers it anywhere.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;

public class MessagesStatusChangePublisher extends BridgePublisher<IMClient.MessagesStatusListener> {

    public MessagesStatusChangePublisher() {
        super("dxsdk.messagesStatusChange");
    }

    /**
     * Returning false means bindEvent always fails here. Only createCallback hands out a working
     * listener.
     */
    @Override
    public boolean register(short channel, IMClient.MessagesStatusListener callback) {
        return false;
    }

    @Override
    public boolean unregister(short channel, IMClient.MessagesStatusListener callback) {
        return false;
    }

    @Override
    public IMClient.MessagesStatusListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.messageStatusListener(publisher);
    }
}
