/*
 * Lists container and page lifecycle steps, each with a fixed integer code. Container steps use 0
 * to 13 and page-load results use 20 and 21.
 */
package com.meituan.android.mrn.event;

import androidx.annotation.Keep;

@Keep
public enum MRNContainerLifecycle {

    // 容器生命周期基础事件
    ON_CONTAINER_INIT(0),
    ON_CONTAINER_DID_ENTER(1),
    ON_CONTAINER_QUIT(2),
    ON_CONTAINER_FAILED(3),
    ON_CONTAINER_KEY_UP(4),
    ON_CONTAINER_KEY_DOWN(5),
    ON_CONTAINER_RESUME(6),
    ON_CONTAINER_START(7),
    ON_CONTAINER_STOP(8),
    ON_CONTAINER_SAVE_INSTANCE_STATE(9),
    ON_CONTAINER_RESTORE_INSTANCE_STATE(10),
    ON_CONTAINER_CONFIGURATION_CHANGED(11),
    /**
     * Listed before its code-12 neighbour, so ordinal order differs from code order here. Compare
     * getLifeCycleCode values, not ordinals.
     */
    ON_CONTAINER_PAUSE(13),
    ON_CONTAINER_CONFIGURATION_CHANGED_BEFORE(12),

    //页面生命周期基础事件
    ON_PAGE_LOAD_SUCCESS(20),
    ON_PAGE_LOAD_FAILED(21)
    ;

    private int lifeCycleCode;

    MRNContainerLifecycle(int lifeCycleCode) {
        this.lifeCycleCode = lifeCycleCode;
    }

    public int getLifeCycleCode() {
        return lifeCycleCode;
    }


}
