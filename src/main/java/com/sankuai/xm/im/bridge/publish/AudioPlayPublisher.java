/*
 * Adapts audio playback callbacks to the bridge under the action name "dxsdk.audioPlay". The
 * listener comes from ImListenerFactory, and the channel is -1.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;

public class AudioPlayPublisher extends BridgePublisher<IAudioPlayListener> {

    public AudioPlayPublisher() {
        super("dxsdk.audioPlay");
    }

    /**
     * Returns false, so bindEvent never marks this publisher registered and refuses every binding.
     * The listener is only reachable through createCallback.
     */
    @Override
    public boolean register(short channel, IAudioPlayListener callback) {
        return false;
    }

    @Override
    public boolean unregister(short channel, IAudioPlayListener callback) {
        return false;
    }

    @Override
    public IAudioPlayListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.audioPlayListener(publisher);
    }
}
