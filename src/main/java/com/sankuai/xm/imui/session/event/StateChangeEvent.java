/*
 * Carries one public, mutable enabled flag set at construction.
 */
package com.sankuai.xm.imui.session.event;

/**
 * 事件
 */
public class StateChangeEvent {
    public StateChangeEvent(boolean enable) {
        this.enabled = enable;
    }

    public boolean enabled;
}
