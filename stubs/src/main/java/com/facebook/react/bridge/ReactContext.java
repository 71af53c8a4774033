package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;

/**
 * Stand-in for React Native's ReactContext: the context of one RN instance. There is no JS
 * engine here, so JS modules are proxies that drop the calls.
 */
public class ReactContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> null);
    }
}
