/*
 * Bridges IMClient session list changes under "dxsdk.sessionsChange" for the channel given at
 * construction. ImListenerFactory builds the listener, and registration and removal are both
 * channel-scoped.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;

public class SessionsChangePublisher extends BridgePublisher<IMClient.OnSessionChangeListener> {

    public SessionsChangePublisher(short channel) {
        super("dxsdk.sessionsChange", channel);
    }

    /**
     * Always returns true, so bindEvent's registered flag follows this call. unregister likewise
     * always succeeds once the last container leaves.
     */
    @Override
    public boolean register(short channel, IMClient.OnSessionChangeListener callback) {
        IMClient.getInstance().registerSessionChangeListener(channel, callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, IMClient.OnSessionChangeListener callback) {
        IMClient.getInstance().unregisterSessionChangeListener(channel, callback);
        return true;
    }

    @Override
    public IMClient.OnSessionChangeListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.sessionChangeListener(publisher);
    }
}
