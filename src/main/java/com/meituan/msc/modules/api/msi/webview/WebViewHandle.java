package com.meituan.msc.modules.api.msi.webview;

import android.webkit.WebView;

/**
 * The WebView that renders a page.
 */
public interface WebViewHandle {
    WebView getWebView();
}
