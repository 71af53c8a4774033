/*
 * Bridges group opposite-change notifications under "dxsdk.groupOpposite", scoped to the channel
 * given at construction. Registration goes through IMClient for that channel. ImListenerFactory
 * builds the listener that turns each notification into a bridge result.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;

public class GroupOppositePublisher extends BridgePublisher<GroupOppositeController.OnGroupOppositeChangeListener> {

    public GroupOppositePublisher(short channel) {
        super("dxsdk.groupOpposite", channel);
    }

    /**
     * Always reports success, so bindEvent marks the publisher registered after one call. The
     * channel argument is the publisher's own channel.
     */
    @Override
    public boolean register(short channel, GroupOppositeController.OnGroupOppositeChangeListener callback) {
        IMClient.getInstance().registerGroupOppositeChangeListener(channel, callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, GroupOppositeController.OnGroupOppositeChangeListener callback) {
        IMClient.getInstance().unregisterGroupOppositeChangeListener(channel, callback);
        return true;
    }

    @Override
    public GroupOppositeController.OnGroupOppositeChangeListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.groupOppositeListener(publisher);
    }
}
