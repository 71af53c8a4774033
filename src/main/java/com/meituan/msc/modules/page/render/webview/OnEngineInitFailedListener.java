/*
 * Receives an Exception; WebViewRenderer keeps one via setInitFailedListener.
 */
package com.meituan.msc.modules.page.render.webview;

public interface OnEngineInitFailedListener {
    void onEngineInitFailed(Exception e);
}
