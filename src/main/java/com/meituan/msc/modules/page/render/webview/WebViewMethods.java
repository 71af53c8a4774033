/*
 * Each send method turns a native page event into a call on the page's WebViewPageListener script
 * module. All but sendInitialData use the proxy from getJSModule. sendInitialData calls by name
 * instead, so it can attach a result callback and a start listener that bracket the send with two
 * PerformanceMonitor events. Callers pass the invoker for the target page on every call, and the
 * class holds no state.
 */
package com.meituan.msc.modules.page.render.webview;

import android.webkit.ValueCallback;

import com.meituan.msc.jse.bridge.JavaScriptModule;
import com.meituan.msc.util.perf.PerformanceMonitor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that invoke page-side JavaScript through a WebViewJSInvoker.
 */
public class WebViewMethods {

    public static void sendInitialData(WebViewJSInvoker receivers, String jsonArgs) {
        JSONArray args = new JSONArray();
        // The JSON text goes in as one string element, so the page receives the string rather than
        // a parsed object.
        args.put(jsonArgs);
        // The module name is the nested interface's simple name, WebViewPageListener.
        receivers.callFunction(WebViewPageListener.class.getSimpleName(), "onInitialData", args, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String receiverValue) {
                PerformanceMonitor.getInstance().createEvent("send_initial_data_to_page_end").commit();
            }
        }, new WebViewEvaluateJavascriptListener() {
            @Override
            public void onStart() {
                PerformanceMonitor.getInstance().createEvent("send_initial_data_to_page").commit();
            }
        });
    }

    public static void checkWhiteScreen(WebViewJSInvoker receivers) {
        receivers.getJSModule(WebViewPageListener.class).onCheckWhiteScreen();
    }

    public static void sendPagePreload(WebViewJSInvoker receivers, JSONObject receiverValue) {
        receivers.getJSModule(WebViewPageListener.class).onPagePreload(receiverValue);
    }

    public static void sendPageRecycle(WebViewJSInvoker receivers) {
        receivers.getJSModule(WebViewPageListener.class).onPageRecycle();
    }

    public static void sendPageStart(WebViewJSInvoker receivers, String pagePath, String pageId) {
        receivers.getJSModule(WebViewPageListener.class).onPageStart(pagePath, pageId);
    }

    public static void sendUserTapBackToTop(WebViewJSInvoker receivers) {
        receivers.getJSModule(WebViewPageListener.class).onUserTapBackToTop();
    }

    public interface WebViewPageListener extends JavaScriptModule {
        void onCheckWhiteScreen();
        void onPagePreload(JSONObject info);

        void onPageRecycle();

        void onPageStart(String path, String id);

        void onUserTapBackToTop();
    }
}
