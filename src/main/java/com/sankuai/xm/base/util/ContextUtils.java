/*
 * Delegates to ActivityUtils.getActivity, which unwraps ContextWrapper layers until it finds an
 * Activity, and returns null otherwise.
 */
package com.sankuai.xm.base.util;

import android.app.Activity;
import android.content.Context;

/**
 * Context helpers.
 */
public class ContextUtils {
    public static Activity getActivity(Context context) {
        return ActivityUtils.getActivity(context);
    }
}
