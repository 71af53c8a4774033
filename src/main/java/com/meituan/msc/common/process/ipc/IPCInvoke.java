package com.meituan.msc.common.process.ipc;

import com.meituan.msc.modules.reporter.MSCLogger;

/**
 * Calls into another process of the app. The app runs MSC in its main process only, so the
 * "proxy" of a class in that process is an instance of it here, called directly.
 */
public class IPCInvoke {
    public static Object getProxy(Class<?> implClass, String process) {
        try {
            return implClass.newInstance();
        } catch (Exception e) {
            MSCLogger.e("IPCInvoke", "no instance of", implClass, "for", process, e);
            return null;
        }
    }
}
