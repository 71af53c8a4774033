/*
 * Deprecated contract for forwarding a named UI event, with JSON data and a web view id.
 */
package com.meituan.msc.common.framework.interfaces;

import org.json.JSONObject;

@Deprecated
public interface OnEventListener {
    @Deprecated
    void notifyServiceSubscribeUIEventHandler(String eventName, JSONObject data, int webViewId);
}
