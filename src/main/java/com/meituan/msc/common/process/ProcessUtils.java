package com.meituan.msc.common.process;

/**
 * MSC's process names and checks; MAIN names the app's main process as an IPC target.
 */
public class ProcessUtils {
    public static final String MAIN = "main";

    public static boolean isMainProcess() {
        return com.sankuai.common.utils.ProcessUtils.isMainProcess();
    }
}
