/*
 * Rx helpers that pair the primary login plugin's stream with the device plugin's string stream.
 */
package com.meituan.passport.utils;

import androidx.annotation.RestrictTo;

import com.meituan.passport.plugins.DevicePluginHolder;
import com.meituan.passport.plugins.LoginPlugins;

import rx.Observable;
import rx.functions.Func2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ObservableUtils {
    public static Observable<String> getPluginStringObservable() {
        DevicePluginHolder devicePluginHolder = DevicePluginHolder.getInstance();
        if (devicePluginHolder != null) {
            // Returns null when there is no device plugin holder.
            return devicePluginHolder.getObservable();
        }
        return null;
    }

    public static <R> Observable<R> combineAndFlatMap(Func2<String, String, Observable<R>> func) {
        // combineLatest calls func with the latest value of each source once both have emitted,
        // and again on each later emission. flatMap merges every inner observable, so earlier ones
        // keep emitting alongside newer ones.
        return Observable.combineLatest(LoginPlugins.getInstance().getPrimaryPlugin().getObservable(), ObservableUtils.getPluginStringObservable(), func)
                .flatMap(observable -> identity(observable));
    }

    // returns the given observable unchanged so flatMap flattens it
    public static Observable identity(Observable observable) {
        return observable;
    }
}
