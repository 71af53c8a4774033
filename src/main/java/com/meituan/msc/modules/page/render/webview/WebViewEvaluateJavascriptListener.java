package com.meituan.msc.modules.page.render.webview;

public interface WebViewEvaluateJavascriptListener {
    /**
     * Called right before the script is handed to the WebView.
     */
    void onStart();
}
