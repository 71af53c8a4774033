/*
 * IPC event type that carries an MSCAppLifecycleParcel between processes.
 */
package com.meituan.msc.modules.api.appLifecycle;

import com.android.meituan.multiprocess.event.IPCBaseEvent;

public class MSCAppLifecycleEvent extends IPCBaseEvent<MSCAppLifecycleParcel> {
}
