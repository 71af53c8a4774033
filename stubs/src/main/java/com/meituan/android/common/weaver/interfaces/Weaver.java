// Stand-in for the maker's page-load (first frame) monitoring SDK "weaver": it keeps the pages and fragments it is
// told about and the report listeners registered with it. Nothing is measured or reported.
package com.meituan.android.common.weaver.interfaces;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Weaver {
    private static final Weaver INSTANCE = new Weaver();

    private final Map<Object, Activity> trackedFragments = new WeakHashMap<>();
    private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();

    public static Weaver getInstance() {
        return INSTANCE;
    }

    /**
     * A fragment of activity whose first frame is measured.
     */
    public synchronized void trackFragment(Activity activity, Object fragment) {
        if (fragment != null) {
            trackedFragments.put(fragment, activity);
        }
    }

    /**
     * The content view of a tracked fragment was created.
     */
    public synchronized void onFragmentViewCreated(Activity activity, Object fragment, View view) {
        if (fragment != null) {
            trackedFragments.put(fragment, activity);
        }
    }

    public <T> void registerListener(T listener, Class<T> type) {
        if (listener != null && type != null) {
            List<Object> list = listeners.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public <T> void unregisterListener(T listener, Class<T> type) {
        List<Object> list = type == null ? null : listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }
}
