package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its context.
 */
public abstract class ReactContextBaseJavaModule extends BaseJavaModule {

    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    public final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
