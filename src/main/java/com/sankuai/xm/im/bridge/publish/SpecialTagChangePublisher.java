/*
 * Turns SessionExtEvent events into the dxsdk.specialTagChange JS event. Each listener it creates
 * serializes the event's extensions into a tags array through ProtoConverter and publishes it to
 * one container's publisher. register attaches that listener to the EventService for a channel,
 * and unregister detaches it.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.callback.OnEventListener;
import com.sankuai.xm.base.service.EventService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.session.listener.SessionExtEvent;

import org.json.JSONObject;

/**
 * Publishes dxsdk.specialTagChange: the special tags of sessions travel in their extensions, so a
 * change of session extensions is a change of their tags.
 */
public class SpecialTagChangePublisher extends BridgePublisher<OnEventListener<SessionExtEvent>> {

    public SpecialTagChangePublisher(short channel) {
        super("dxsdk.specialTagChange", channel);
    }

    @Override
    public boolean register(short channel, OnEventListener<SessionExtEvent> callback) {
        // Registration is scoped to the given channel through forChannel.
        ServiceManager.getService(EventService.class).getEvent(SessionExtEvent.class).forChannel(channel).addListener(callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, OnEventListener<SessionExtEvent> callback) {
        // Removal calls removeListener on the event directly, without the forChannel scope used in
        // register.
        ServiceManager.getService(EventService.class).getEvent(SessionExtEvent.class).removeListener(callback);
        return true;
    }

    @Override
    public OnEventListener<SessionExtEvent> createListener(final ProtoResultPublisher publisher) {
        return new OnEventListener<SessionExtEvent>() {
            @Override
            public boolean onEvent(SessionExtEvent event) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("tags", com.sankuai.xm.im.bridge.business.proto.im.ProtoConverter.sessionExtsToJson(event.getExts()));
                    publisher.publish(result);
                } catch (Throwable e) {
                    // Any error from serializing or publishing is logged and caught here, and that
                    // event is then not published.
                    BridgeLog.error("specialTagChange::onEvent exception:" + e);
                }
                return false;
            }
        };
    }
}
