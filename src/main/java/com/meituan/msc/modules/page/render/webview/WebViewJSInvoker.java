package com.meituan.msc.modules.page.render.webview;

import android.webkit.ValueCallback;

import com.meituan.msc.jse.bridge.JavaScriptModule;

import org.json.JSONArray;

/**
 * The JS modules of a page, called inside the page's WebView.
 */
public interface WebViewJSInvoker {
    void callFunction(String module, String method, JSONArray args, ValueCallback<String> callback,
                      WebViewEvaluateJavascriptListener listener);

    <T extends JavaScriptModule> T getJSModule(Class<T> moduleClass);
}
