/*
 * Wraps a base Context for a natively rendered page. It carries a RuntimeDelegate, through which
 * render code reaches the activity, the app id and error handling, and one UIImplementation
 * created with the context.
 */
package com.meituan.msc.jse.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msc.uimanager.UIImplementation;

import org.json.JSONObject;

/**
 * The context of a native-rendered page: the activity and app it belongs to and its UI tree.
 */
public class ReactContext extends ContextWrapper {
    public interface RuntimeDelegate {
        Activity getCurrentActivity();

        String getAppId();

        /**
         * By default these only log; an implementer overrides them to handle render errors another
         * way.
         */
        default void handleException(Exception e) {
            MSCLogger.e("ReactContext", "render exception", e);
        }

        default void reportRenderError(JSONObject error, String metricsName) {
            MSCLogger.e("ReactContext", metricsName, error);
        }
    }

    public final RuntimeDelegate runtimeDelegate;
    /**
     * Each ReactContext builds its own instance when it is constructed.
     */
    public final UIImplementation uiImplementation = new UIImplementation();

    public ReactContext(Context base, RuntimeDelegate runtimeDelegate) {
        super(base);
        this.runtimeDelegate = runtimeDelegate;
    }

    public RuntimeDelegate getRuntimeDelegate() {
        return runtimeDelegate;
    }

    public UIImplementation getUIImplementation() {
        return uiImplementation;
    }
}
