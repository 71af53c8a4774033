/*
 * Adapts audio recording callbacks to the bridge under the action name "dxsdk.audioRecord".
 * ImListenerFactory builds the listener, and the channel is -1.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;

public class AudioRecordPublisher extends BridgePublisher<IRecordListener> {

    public AudioRecordPublisher() {
        super("dxsdk.audioRecord");
    }

    /**
     * Returning false keeps bindEvent from ever succeeding for this publisher. Callers get the
     * listener from createCallback and hook it up themselves.
     */
    @Override
    public boolean register(short channel, IRecordListener callback) {
        return false;
    }

    @Override
    public boolean unregister(short channel, IRecordListener callback) {
        return false;
    }

    @Override
    public IRecordListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.audioRecordListener(publisher);
    }
}
