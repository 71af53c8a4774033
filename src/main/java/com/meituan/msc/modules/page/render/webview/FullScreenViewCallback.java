package com.meituan.msc.modules.page.render.webview;

/**
 * Told when a page's full-screen view (a video, say) is closed, as WebView's custom view callback
 * is.
 */
public interface FullScreenViewCallback {
    void onCustomViewHidden();
}
