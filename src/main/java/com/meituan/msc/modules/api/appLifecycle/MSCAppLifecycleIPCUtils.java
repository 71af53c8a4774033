/*
 * Reports an app lifecycle change. It first dispatches the change to the matching observer in the
 * current process through MSCAppLifecycleManager. When the current process name contains the mini
 * app marker, it also sends the change as an MSCAppLifecycleEvent to the receiver named after the
 * host package.
 */
package com.meituan.msc.modules.api.appLifecycle;

import android.content.Context;

import com.android.meituan.multiprocess.exception.IPCException;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.sankuai.common.utils.ProcessUtils;

public class MSCAppLifecycleIPCUtils {

    public static void sendEvent(String sessionId, String pagePath, String scene, MSCAppLifecycle lifecycle, String appId, Context context) {
        try {
            MSCAppLifecycleParams params = new MSCAppLifecycleParams(sessionId, pagePath, scene);
            // Local dispatch runs before any forwarding, so an IPC failure during sending does not
            // stop this process's observer from seeing the event.
            MSCAppLifecycleManager.getInstance().dispatch(appId, lifecycle, params);
            // events raised in the mini app process are also forwarded to the main process
            boolean needSendEvent = ProcessUtils.getCurrentProcessName().contains("mscMiniApp0");
            if (needSendEvent) {
                MSCAppLifecycleEvent event = new MSCAppLifecycleEvent();
                MSCAppLifecycleParcel parcel = new MSCAppLifecycleParcel(lifecycle, appId, params);
                // The target name is "msc_" followed by the package name; for a host package
                // com.example.app it is msc_com.example.app.
                event.send("msc_" + context.getPackageName(), parcel);
            }
        } catch (IPCException e) {
            e.printStackTrace();
            MSCLogger.e("MSCAppLifecycleIPCUtils", e);
        }
    }


}
