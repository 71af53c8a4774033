// Stand-in for the maker's common utils (com.sankuai.common.utils): process name helpers.
package com.sankuai.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public final class ProcessUtils {

    private static volatile String sProcessName;

    private ProcessUtils() {
    }

    public static String getCurrentProcessName() {
        if (sProcessName == null) {
            sProcessName = Application.getProcessName();
        }
        return sProcessName;
    }

    public static String getCurrentProcessName(Context context) {
        String name = getCurrentProcessName();
        if (!TextUtils.isEmpty(name) || context == null) {
            return name;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == Process.myPid()) {
                    sProcessName = info.processName;
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return isMainProcess();
        }
        String name = getCurrentProcessName(context);
        return TextUtils.isEmpty(name) || TextUtils.equals(name, context.getPackageName());
    }

    public static boolean isMainProcess() {
        String name = getCurrentProcessName();
        return TextUtils.isEmpty(name) || !name.contains(":");
    }

    /** A Dalvik (app) process, as opposed to a sandboxed or isolated one. */
    public static boolean isDalvikProcess(Context context) {
        return !Process.isIsolated() && context != null;
    }
}
