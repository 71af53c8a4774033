/*
 * Lets a subclass add values to a fragment's existing arguments. injectArguments seeds an
 * ArgumentBuilder from the current Bundle and passes it to buildArguments, then copies the result
 * back with putAll. When the fragment has no arguments, the built result is dropped.
 */
package com.meituan.passport.common.argument;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 注入Fragment的Arguments(仅用于fragment)
 *
 */
public abstract class ArgumentInjector {
    public Fragment fragment;

    public ArgumentInjector(Fragment fragment) {
        this.fragment = fragment;
    }

    //注入方法
    public void injectArguments() {
        //没有参数忽略
        Bundle wontInject = fragment.getArguments();
        ArgumentBuilder builder = new ArgumentBuilder();
        if (wontInject != null) {
            builder.fromBundle(wontInject);
        }
        //注入字段到Bundle中
        Bundle injected = buildArguments(builder).build();
        //回填到arguments中
        if (wontInject != null) {
            wontInject.putAll(injected);
        }
        // The fragment is released here, so a second call on the same instance has no fragment to
        // read.
        fragment = null;
    }

    public abstract ArgumentBuilder buildArguments(ArgumentBuilder builder);
}
