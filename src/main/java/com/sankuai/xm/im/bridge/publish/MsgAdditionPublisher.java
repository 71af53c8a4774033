/*
 * Forwards message addition updates from MsgAdditionService to bridge containers as
 * "dxsdk.msgAddition" events on a given channel. The service is looked up from ServiceManager on
 * each register and unregister call rather than held in a field.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;
import com.sankuai.xm.im.message.api.MsgAdditionService;

public class MsgAdditionPublisher extends BridgePublisher<MsgAdditionService.MsgAdditionListener> {

    public MsgAdditionPublisher(short channel) {
        super("dxsdk.msgAddition", channel);
    }

    /**
     * Always returns true, so bindEvent treats registration as done once this call returns; the
     * channel is passed through to the service.
     */
    @Override
    public boolean register(short channel, MsgAdditionService.MsgAdditionListener callback) {
        ServiceManager.getService(MsgAdditionService.class).registerListener(channel, callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, MsgAdditionService.MsgAdditionListener msgAdditionListener) {
        ServiceManager.getService(MsgAdditionService.class).unregisterListener(channel, msgAdditionListener);
        return true;
    }

    @Override
    public MsgAdditionService.MsgAdditionListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.messageAdditionListener(publisher);
    }
}
