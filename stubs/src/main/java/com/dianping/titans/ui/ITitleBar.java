// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.ui;

import org.json.JSONObject;

/**
 * The container's title bar.
 */
public interface ITitleBar {
    void setTitleContentParams(JSONObject params);

    void setTitle(String title);
}
