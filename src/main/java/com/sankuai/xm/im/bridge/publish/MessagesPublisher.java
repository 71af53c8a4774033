/*
 * Publishes incoming messages as "dxsdk.messages" events for one channel. Besides the ordinary
 * message listener returned to BridgePublisher, createListener builds a data-message listener and
 * a notice listener on the same ProtoResultPublisher. register and unregister attach and detach
 * all three together, so they share one registered state.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;

public class MessagesPublisher extends BridgePublisher<IMClient.ReceiveMessageListener> {

    public MessagesPublisher(short channel) {
        super("dxsdk.messages", channel);
    }

    /**
     * Built on the first createListener call and kept afterwards, so later calls do not replace
     * them. They stay tied to the first ProtoResultPublisher; while null, register and unregister
     * skip them.
     */
    public IMClient.OnReceiveDataMsgListener receiveDataListener = null;
    public IMClient.ReceiveNoticeListener receiveNoticeListener = null;

    @Override
    public boolean register(short channel, IMClient.ReceiveMessageListener callback) {
        if (receiveDataListener != null) {
            IMClient.getInstance().registerReceiveDataMsgListener(receiveDataListener);
        }
        if (receiveNoticeListener != null) {
            IMClient.getInstance().registerReceiveNoticeListener(receiveNoticeListener);
        }
        // Uses getChannel() rather than the argument, and bindEvent passes that same value. The
        // data and notice listeners are registered without a channel.
        IMClient.getInstance().registerReceiveMessageListener(getChannel(), callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, IMClient.ReceiveMessageListener callback) {
        if (receiveDataListener != null) {
            IMClient.getInstance().unregisterReceiveDataMsgListener(receiveDataListener);
        }
        if (receiveNoticeListener != null) {
            IMClient.getInstance().unregisterReceiveNoticeListener(receiveNoticeListener);
        }
        IMClient.getInstance().unregisterReceiveMessageListener(getChannel(), callback);
        return true;
    }

    @Override
    public IMClient.ReceiveMessageListener createListener(ProtoResultPublisher publisher) {
        if (receiveDataListener == null) {
            receiveDataListener = ImListenerFactory.dataMessageListener(publisher);
        }
        if (receiveNoticeListener == null) {
            receiveNoticeListener = ImListenerFactory.noticeListener(publisher);
        }
        return ImListenerFactory.messageListener(publisher);
    }
}
