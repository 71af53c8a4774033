/*
 * Bridges person opposite-change notifications under "dxsdk.personOpposite" for the channel given
 * at construction. IMClient registration is channel-scoped, and ImListenerFactory converts each
 * change into a bridge result.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;
import com.sankuai.xm.im.message.opposite.OppositeController;

public class PersonOppositePublisher extends BridgePublisher<OppositeController.OnOppositeChangeListener> {

    public PersonOppositePublisher(short channel) {
        super("dxsdk.personOpposite", channel);
    }

    /**
     * Reports success unconditionally, so bindEvent sets registered after this single call. The
     * channel passed in is the publisher's own.
     */
    @Override
    public boolean register(short channel, OppositeController.OnOppositeChangeListener callback) {
        IMClient.getInstance().registerOppositeChangeListener(channel, callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, OppositeController.OnOppositeChangeListener callback) {
        IMClient.getInstance().unregisterOppositeChangeListener(channel, callback);
        return true;
    }

    @Override
    public OppositeController.OnOppositeChangeListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.personOppositeListener(publisher);
    }
}
