/*
 * Lifecycle stages with the string names that BaseMvpPresenter pushes through its event subject.
 * RESUME and PAUSE are defined, but that presenter never emits them.
 */
package com.meituan.like.android.common.mvp;

/**
 * Mvp 模式生命周期
 */
public enum MvpLifecycleEvent {
    CREATE("onCreate"),
    CREATE_VIEW("onCreateView"),
    START("onStart"),
    RESUME("onResume"),
    PAUSE("onPause"),
    STOP("onStop"),
    DESTROY_VIEW("onDestroyView"),
    DESTROY("onDestroy"),
    ;

    private final String eventName;

    MvpLifecycleEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
