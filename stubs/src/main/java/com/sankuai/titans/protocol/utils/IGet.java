// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.protocol.utils;

/**
 * A value read on demand.
 */
public interface IGet {
    Object get();
}
