/*
 * Shows a page in a WebView made by init, whose client marks the lifecycle ready after each
 * finished load and tells the first-render listener once. loadPage and loadUrl remember the URL
 * and load it while the renderer is alive, and callFunction and getJSModule run page scripts
 * through evaluateJavascript. The destroyed flag, set by onDestroy, stops later loads and script
 * calls, while onShow and onHide keep the paused flag and the WebView's own pause state in step.
 */
package com.meituan.msc.modules.page.render.webview;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.msc.jse.bridge.JavaScriptModule;
import com.meituan.msc.modules.api.msi.webview.WebViewHandle;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.EngineCallback;
import com.meituan.msc.modules.page.render.PageContext;
import com.meituan.msc.modules.page.render.PageRenderer;
import com.meituan.msc.modules.page.render.RendererType;
import com.meituan.msc.modules.reporter.MSCLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renders a page in Android's WebView: the page URL is loaded into it, and the page counts as
 * rendered when the WebView has finished loading it.
 */
public class WebViewRenderer extends PageRenderer implements WebViewHandle, WebViewJSInvoker {
    /**
     * Told once per renderer, with the URL of the first load to finish.
     */
    public interface FirstRenderListener {
        void onFirstRender(WebViewRenderer renderer, String url);
    }

    public WebView webView;
    public String url;
    public boolean destroyed;
    /**
     * Set by the first finished load and never cleared, so reloads through refresh or a new
     * loadUrl don't fire the listener again.
     */
    public boolean firstRendered;
    public FirstRenderListener firstRenderListener;
    public OnEngineInitFailedListener initFailedListener;
    /**
     * Filled by bindEngine in call order; a callback bound twice is stored twice, and onDestroy
     * clears the list.
     */
    public final List<EngineCallback> engineCallbacks = new ArrayList<>();
    public final Set<String> enabledEvents = new HashSet<>();
    public final Set<String> disabledEvents = new HashSet<>();
    public List<String> whitelist;

    @Override
    public void init(Context context, Engine engine) {
        super.init(context, engine);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);
                // Every finished load, not only the first, sets the lifecycle to ready.
                lifecycle.setStateReady();
                if (!firstRendered) {
                    firstRendered = true;
                    if (firstRenderListener != null) {
                        firstRenderListener.onFirstRender(WebViewRenderer.this, finishedUrl);
                    }
                }
            }
        });
        // Set last, once the WebView and its client exist; isRunning stays false until then.
        initialized = true;
    }

    public void setFirstRenderListener(FirstRenderListener listener) {
        this.firstRenderListener = listener;
    }

    @Override
    public RendererType getType() {
        return RendererType.WEBVIEW;
    }

    @Override
    public void loadPage(PageContext pageContext, String url) {
        // Stored before loading, so the page is known even when loadUrl skips the load.
        this.pageContext = pageContext;
        loadUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        // The URL is kept even when nothing loads (no WebView yet, or destroyed), and
        // PageViewWrapper.refresh reloads this value.
        this.url = url;
        MSCLogger.i("WebViewRenderer", "loadUrl", url);
        if (webView != null && !destroyed) {
            webView.loadUrl(url);
        }
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Runs MODULE.METHOD(args...) in the page.
     */
    @Override
    public void callFunction(String module, String method, JSONArray args, ValueCallback<String> callback,
                             WebViewEvaluateJavascriptListener listener) {
        // Before init or after onDestroy the call is dropped: no script runs and neither the
        // listener nor the callback is called.
        if (webView == null || destroyed) {
            return;
        }
        // Null args become an empty array; e.g. module Foo, method bar, args [1,"a"] give
        // javascript:Foo.bar.apply(null,[1,"a"]).
        String script = "javascript:" + module + "." + method + ".apply(null," + (args == null ? "[]" : args.toString()) + ")";
        // The listener hears onStart on this thread, just before the script is handed over.
        if (listener != null) {
            listener.onStart();
        }
        webView.evaluateJavascript(script, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleClass) {
        // Each call makes a new proxy; calling a module method on it turns into callFunction with
        // the interface's simple name as the module.
        return (T) Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[]{moduleClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Object methods are answered here: hashCode by identity, equals by reference,
                // anything else such as toString with the simple class name.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                            : method.getName().equals("equals") ? (Object) (proxy == args[0]) : moduleClass.getSimpleName();
                }
                JSONArray jsonArgs = new JSONArray();
                if (args != null) {
                    for (Object arg : args) {
                        // Null arguments become JSONObject.NULL so they stay in the array and
                        // reach the script as null.
                        jsonArgs.put(arg == null ? JSONObject.NULL : arg);
                    }
                }
                // No callback, so the script's result is dropped and each call returns null; a
                // method declared with a primitive return type would throw NullPointerException on
                // return.
                callFunction(moduleClass.getSimpleName(), method.getName(), jsonArgs, null, null);
                return null;
            }
        });
    }

    @Override
    public PageRenderer setInitFailedListener(OnEngineInitFailedListener initFailedListener) {
        this.initFailedListener = initFailedListener;
        return this;
    }

    @Override
    public void bindEngine(@Nullable EngineCallback engineCallback) {
        if (engineCallback != null) {
            // With an engine already set by init, the callback hears onEngineReady at once; before
            // init it is only stored.
            engineCallbacks.add(engineCallback);
            if (engine != null) {
                engineCallback.onEngineReady(engine);
            }
        }
    }

    @Override
    public void unbindEngine(@Nullable EngineCallback engineCallback) {
        // Removes one occurrence; a null or unknown callback leaves the list unchanged.
        engineCallbacks.remove(engineCallback);
    }

    @Override
    public boolean isRunning() {
        // initialized comes from init, destroyed from onDestroy, paused from onHide and is cleared
        // by onShow.
        return initialized && !destroyed && !paused;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @NonNull
    @Override
    public Set<String> getEnabledEvents() {
        return enabledEvents;
    }

    @NonNull
    @Override
    public Set<String> getDisabledEvents() {
        return disabledEvents;
    }

    @Override
    public void setWhitelist(@Nullable List<String> whiteList) {
        this.whitelist = whiteList;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onShow() {
        super.onShow();
        // super.onShow resumes the lifecycle first; clearing the flag lets isRunning turn true
        // again.
        paused = false;
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        paused = true;
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here loadUrl and callFunction do nothing, though webView still refers to the
        // destroyed view.
        destroyed = true;
        // Bound callbacks are forgotten; a later bindEngine would still store and notify, since
        // engine is kept.
        engineCallbacks.clear();
        if (webView != null) {
            webView.destroy();
        }
    }
}
