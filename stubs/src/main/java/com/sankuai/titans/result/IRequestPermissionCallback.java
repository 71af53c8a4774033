// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.result;

/**
 * Result of a permission request: isExecute tells whether all were granted.
 */
public interface IRequestPermissionCallback {
    void onResult(boolean isExecute, int resultCode);
}
