/*
 * Wraps android.os.Trace sections with logcat output, active only when EnvUtils.isOffline() is
 * true. Each start call needs a matching end call on the same thread, since endSection closes the
 * most recently opened section whatever tag is passed.
 */
package com.meituan.like.android.common.utils;

import android.os.Trace;
import android.util.Log;

/**
 * android trace手动插桩工具
 */
public class TraceUtils {

    /**
     * Incremented once per end call in offline mode and printed so section ends can be ordered in
     * the log.
     */
    private static int traceId = 0;

    /**
     * trace 手动插桩工具
     * 注：仅在offline开启trace
     * @param tag trace 名称
     */
    public static void startTrace(String tag) {
        if(EnvUtils.isOffline()){
            Trace.beginSection(tag);
            Log.e("TraceUtils","startTrace: " + tag);
        }
    }

    //纳秒捕捉到的时间点
    public static void startNanoTrace(String tag) {
        if(EnvUtils.isOffline()){
            Trace.beginSection(tag);//方法开始
            Log.e("TraceUtils","startTrace: " + tag + " nanoTime：" + System.nanoTime());
        }
    }

    /**
     * trace 手动插桩工具
     * 注：仅在offline开启trace
     * @param tag trace 名称
     */
    public static void endTrace(String tag) {
        if(EnvUtils.isOffline()){
            Trace.endSection();//方法结束
            Log.e("TraceUtils","endTrace " + tag + " traceId: " + (traceId++));
        }
    }

    public static void endNanoTrace(String tag) {
        if(EnvUtils.isOffline()){
            Trace.endSection();//方法结束
            Log.e("TraceUtils","endTrace " + tag + " traceId: " + (traceId++) + " nanoTime：" + System.nanoTime());
        }
    }



}
