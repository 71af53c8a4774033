/*
 * Derives a short name for the current process, used to separate log directories and preference
 * files, and caches it in a static field.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.common.utils.ProcessUtils;

/**
 * 提供当前进程的名称信息。
 *
 * <p>主进程的后缀为 "main"，其他进程取进程名中最后一个冒号之后的部分。</p>
 */
public final class ProcessInfo {

    public static final Object LOCK = new Object();
    public static volatile String processName;

    public static boolean isMainProcess(Context context) {
        return ProcessUtils.isMainProcess(context);
    }

    public static String getProcessSuffix(Context context) {
        // Double-checked locking computes the suffix once. A null process name leaves processName
        // null, so the lookup repeats on later calls.
        if (processName == null) {
            synchronized (LOCK) {
                if (processName == null) {
                    String currentProcessName = getCurrentProcessName(context);
                    String result;
                    // The main process gets "main".
                    if (TextUtils.equals(currentProcessName, context.getPackageName())) {
                        result = "main";
                    } else {
                        result = currentProcessName;
                        // 进程名中存在 ':' 时取其后的部分
                        int endIndex = currentProcessName != null ? currentProcessName.lastIndexOf(':') : -1;
                        // "com.example.app:push" gives "push". A name without a colon is kept
                        // whole.
                        if (endIndex >= 0) {
                            result = currentProcessName.substring(endIndex + 1);
                        }
                    }
                    processName = result;
                }
            }
        }
        return processName;
    }

    public static String getCurrentProcessName(Context context) {
        return ProcessUtils.getCurrentProcessName(context);
    }

}
