/*
 * Relays IMClient connection status changes to bridge containers as "dxsdk.loginStatus" events.
 * The publisher has no channel of its own, so its channel is -1 and appears as channelId -1 in
 * payloads.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;

public class LoginStatusPublisher extends BridgePublisher<IMClient.IConnectListener> {

    public LoginStatusPublisher() {
        super("dxsdk.loginStatus");
    }

    /**
     * Registration is global on IMClient: the channel argument is ignored and success is always
     * reported.
     */
    @Override
    public boolean register(short channel, IMClient.IConnectListener callback) {
        IMClient.getInstance().registerConnectListener(callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, IMClient.IConnectListener callback) {
        IMClient.getInstance().unregisterConnectListener(callback);
        return true;
    }

    @Override
    public IMClient.IConnectListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.connectionListener(publisher);
    }
}
