/*
 * Supplies the device id sent with login requests, read from the local OneId through one eagerly
 * created static instance.
 */
package com.meituan.passport.plugins;

import android.text.TextUtils;

import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.singleton.ContextSingleton;

import rx.Observable;

/**
 * 设备标识：登录请求带上的设备 id
 */
public class DevicePluginHolder {

    private static final DevicePluginHolder INSTANCE = new DevicePluginHolder();

    public static DevicePluginHolder getInstance() {
        return INSTANCE;
    }

    public String getDeviceId() {
        // Returns an empty string, never null, when no context exists yet or when the local id is
        // null or empty.
        if (ContextSingleton.getInstance() == null) {
            return "";
        }
        String id = OneIdHandler.getInstance(ContextSingleton.getInstance()).getLocalOneId();
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public Observable<String> getObservable() {
        // fromCallable defers the read to each subscription, so every subscriber gets the id as it
        // is at that moment.
        return Observable.fromCallable(this::getDeviceId);
    }
}
