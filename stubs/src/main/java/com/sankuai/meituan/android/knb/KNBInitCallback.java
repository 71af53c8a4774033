// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.meituan.android.knb;

import android.content.Context;

/**
 * Initialises the container the first time a page needs it.
 */
public interface KNBInitCallback {
    void init(Context context);
}
