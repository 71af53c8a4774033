/*
 * Bridges public-account opposite-change notifications under "dxsdk.pubOpposite" for the channel
 * given at construction. Registration and removal go through IMClient on that channel, with the
 * listener built by ImListenerFactory.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;
import com.sankuai.xm.im.message.opposite.PubOppositeController;

public class PubOppositePublisher extends BridgePublisher<PubOppositeController.PubOppositeChangeListener> {

    public PubOppositePublisher(short channel) {
        super("dxsdk.pubOpposite", channel);
    }

    /**
     * Always true, so bindEvent registers this listener once per publisher. Later bindings reuse
     * that registration until the last container unbinds.
     */
    @Override
    public boolean register(short channel, PubOppositeController.PubOppositeChangeListener callback) {
        IMClient.getInstance().registerPubOppositeChangeListener(channel, callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, PubOppositeController.PubOppositeChangeListener callback) {
        IMClient.getInstance().unregisterPubOppositeChangeListener(channel, callback);
        return true;
    }

    @Override
    public PubOppositeController.PubOppositeChangeListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.pubOppositeListener(publisher);
    }

}
