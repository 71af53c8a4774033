package com.meituan.msi.bean;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.meituan.msi.dispather.EventDispatcher;

/**
 * The short names some APIs use for MsiApiContext: a() activity, c() event dispatcher, d() error,
 * f() respond.
 */
public class e_2 extends MsiApiContext {
    public e_2(@NonNull ApiBean context) {
        super(context);
    }

    public Activity a() {
        return getActivity();
    }

    public EventDispatcher c() {
        return getDispatcher();
    }

    public void d(int code, String msg) {
        error(code, msg);
    }

    public <T> void f(T result) {
        respond(result);
    }
}
