/*
 * Relays session extension changes from EventService's SessionExtEvent to bridge containers under
 * "dxsdk.sessionExtensionChange". The service is fetched from ServiceManager on each call. The
 * listener is attached for the publisher's channel and later removed from the same event.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.callback.OnEventListener;
import com.sankuai.xm.base.service.EventService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;
import com.sankuai.xm.im.session.listener.SessionExtEvent;

public class SessionExtensionChangePublisher extends BridgePublisher<OnEventListener<SessionExtEvent>> {
    public SessionExtensionChangePublisher(short channel) {
        super("dxsdk.sessionExtensionChange", channel);
    }

    /**
     * Adds the callback through forChannel with the publisher's channel and always reports
     * success.
     */
    @Override
    public boolean register(short channel, OnEventListener<SessionExtEvent> callback) {
        ServiceManager.getService(EventService.class).getEvent(SessionExtEvent.class).forChannel(channel).addListener(callback);
        return true;
    }

    /**
     * Removal calls removeListener on the SessionExtEvent event directly, without forChannel. It
     * passes the same callback object that register added.
     */
    @Override
    public boolean unregister(short channel, OnEventListener<SessionExtEvent> callback) {
        ServiceManager.getService(EventService.class).getEvent(SessionExtEvent.class).removeListener(callback);
        return true;
    }

    @Override
    public OnEventListener<SessionExtEvent> createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.sessionExtensionListener(publisher);
    }
}
