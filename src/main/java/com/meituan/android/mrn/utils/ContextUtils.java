package com.meituan.android.mrn.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.meituan.android.mrn.container.MRNContainer;

/**
 * The activity of a container: the container itself, or the activity its fragment is in.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static Activity getActivity(MRNContainer container) {
        if (container instanceof Activity) {
            return (Activity) container;
        }
        if (container instanceof Fragment) {
            return ((Fragment) container).getActivity();
        }
        return null;
    }
}
