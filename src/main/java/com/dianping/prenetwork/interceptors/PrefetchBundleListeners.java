/*
 * Registration hook that returns a list holding one new PrefetchBundleListener on each
 * getListeners call, and a null map from getListenerMap.
 */
package com.dianping.prenetwork.interceptors;

import androidx.annotation.Keep;

import com.meituan.android.mrn.event.IMRNListenerRegister;
import com.meituan.android.mrn.utils.event.IListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Keep
public class PrefetchBundleListeners implements IMRNListenerRegister {
    @Override
    public Collection<IListener> getListeners() {
        List<IListener> listeners = new ArrayList<>();
        PrefetchBundleListener listener = new PrefetchBundleListener();
        listeners.add(listener);
        return listeners;
    }

    @Override
    public Map<String, Object> getListenerMap() {
        return null;
    }
}
