// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.js;

/**
 * Answers one bridge call of the page: successCallback or failCallback with the result.
 */
public interface IJSHandlerDelegate<T> {
    void successCallback(T result);

    void failCallback(T result);
}
