// Stand-in for the maker's network kernel (com.sankuai.meituan.kernel.net): call factories over OkHttp 3.
package com.sankuai.meituan.kernel.net;

import okhttp3.OkHttpClient;

/**
 * Sets up the OkHttp client of a call factory; enableShark tells whether the long-link channel
 * may carry the calls (this build has none).
 */
public abstract class NetInjector {

    public void onOkHttpBuild(OkHttpClient.Builder builder) {
    }

    public boolean enableShark() {
        return false;
    }
}
