package com.meituan.android.mrn.event;

import com.meituan.android.mrn.utils.event.IListener;

import java.util.Collection;
import java.util.Map;

/**
 * Registered through ServiceLoader: supplies global listeners for the event center.
 */
public interface IMRNListenerRegister {

    Collection<IListener> getListeners();

    Map<String, Object> getListenerMap();
}
