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
            // an instrumentation already in the chain is not put in front of itself
            for (Object i = field.get(thread); i instanceof MTInstrumentation; i = ((MTInstrumentation) i).base) {
                if (i == instrumentation) {
                    return;
                }
            }
            instrumentation.base = (Instrumentation) field.get(thread);
            field.set(thread, instrumentation);
        } catch (Exception e) {
            Log.e(TAG, "addMTInstrumentation failed", e);
        }
    }
}
