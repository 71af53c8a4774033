/*
 * A state-change event whose flag is true for entering and false for leaving.
 */
package com.sankuai.xm.imui.session.event;

/**
 * 进入或退出选择模式
 */
public class SelectModeEvent extends StateChangeEvent {
    public SelectModeEvent(boolean enable) {
        super(enable);
    }
}
