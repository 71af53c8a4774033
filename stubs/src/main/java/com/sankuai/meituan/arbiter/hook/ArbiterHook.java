package com.sankuai.meituan.arbiter.hook;

import android.app.Instrumentation;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the maker's instrumentation hook SDK: puts each added MTInstrumentation in front of the process's
 * Instrumentation (ActivityThread.mInstrumentation), so that launches and activity creation pass through it.
 */
public final class ArbiterHook {

    private static final String TAG = "ArbiterHook";

    private ArbiterHook() {
    }

    public static synchronized void addMTInstrumentation(MTInstrumentation instrumentation) {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method current = threadClass.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field field = threadClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Instrumentation installed = (Instrumentation) field.get(thread);
            // An instrumentation already in the chain is not added again: it would end up wrapping itself.
            for (Instrumentation added = installed; added instanceof MTInstrumentation; added = ((MTInstrumentation) added).base) {
                if (added == instrumentation) {
                    return;
                }
            }
            instrumentation.base = installed;
            field.set(thread, instrumentation);
        } catch (Exception e) {
            Log.e(TAG, "addMTInstrumentation failed", e);
        }
    }
}
