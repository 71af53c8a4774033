/*
 * Lets callers wait for views by their native id tag. dispatchViewFound reads the tag of each view
 * passed to it and notifies matching listeners from two shared static registries. Single-id
 * listeners fire once and are then dropped, while multi-id listeners stay registered and fire for
 * every matching view.
 */
package com.meituan.msc.uimanager.util;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReactFindViewUtil {
    public static final List<OnViewFoundListener> viewFoundListeners = new ArrayList<>();
    public static final Map<OnMultipleViewsFoundListener, Set<String>> multipleViewsListeners =
            new HashMap<>();

    public interface OnMultipleViewsFoundListener {
        void onViewFound(View view, String nativeId);
    }

    public interface OnViewFoundListener {
        String getNativeId();

        void onViewFound(View view);
    }

    @Nullable
    public static String getViewNativeId(View view) {
        Object nativeTag = view.getTag(com.meituan.msc.msc_render.R.id.view_tag_native_id);
        // Returns null when the tag is absent or is not a String, which makes dispatchViewFound
        // return without notifying anyone.
        return nativeTag instanceof String ? (String) nativeTag : null;
    }

    public static void dispatchViewFound(final View view) {
        String nativeId = getViewNativeId(view);
        if (nativeId == null) {
            return;
        }
        // Removing through the iterator drops each listener right after it fires and avoids
        // ConcurrentModificationException during the loop.
        for (Iterator<OnViewFoundListener> iterator = viewFoundListeners.iterator(); iterator.hasNext(); ) {
            OnViewFoundListener listener = iterator.next();
            if (nativeId.equals(listener.getNativeId())) {
                listener.onViewFound(view);
                iterator.remove();
            }
        }

        for (Map.Entry<OnMultipleViewsFoundListener, Set<String>> entry : multipleViewsListeners.entrySet()) {
            Set<String> ids = entry.getValue();
            if (ids != null && ids.contains(nativeId)) {
                entry.getKey().onViewFound(view, nativeId);
            }
        }
    }
}
