/*
 * Pause and resume notices for one API call, identified by its request id.
 */
package com.meituan.msi.lifecycle;

public interface LifecycleEventListener2 {
    void onApiPause(int reqId);

    void onApiResume(int reqId);
}
