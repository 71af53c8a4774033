// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.protocol.services;

/**
 * Cookie source of the container.
 */
public interface ICookieService {
}
