/*
 * Read-only page state: its web view handle and its loading and ready flags.
 */
package com.meituan.msc.modules.page;

import com.meituan.msc.modules.api.msi.webview.WebViewHandle;

public interface PageState {
    WebViewHandle getWebView();

    boolean isLoading();

    boolean isReady();
}
