/*
 * Relays IMClient media download progress to bridge containers as "dxsdk.mediaDownload" events.
 * There is no channel constructor, so the channel is -1, and registration does not depend on it.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.business.proto.im.ImListenerFactory;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;

public class MediaDownloadPublisher extends BridgePublisher<DownloadOperationListener> {

    public MediaDownloadPublisher() {
        super("dxsdk.mediaDownload");
    }

    /**
     * Ignores the channel and always returns true, so one call is enough for bindEvent to mark the
     * publisher registered.
     */
    @Override
    public boolean register(short channel, DownloadOperationListener callback) {
        IMClient.getInstance().registerDownloadListener(callback);
        return true;
    }

    @Override
    public boolean unregister(short channel, DownloadOperationListener callback) {
        IMClient.getInstance().unregisterDownloadListener(callback);
        return true;
    }

    @Override
    public DownloadOperationListener createListener(ProtoResultPublisher publisher) {
        return ImListenerFactory.downloadListener(publisher);
    }
}
