// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.shark;

/**
 * The long-link channel of the container's requests (none in this build).
 */
public final class SharkManager {

    private SharkManager() {
    }

    public interface ISharkModule {
    }
}
