/*
 * A state-change event whose flag is the enable value passed in.
 */
package com.sankuai.xm.imui.session.event;

/**
 * 通话记录卡片的分享入口被点击, 进入选择模式
 */
public class CallRecordsEvent extends StateChangeEvent {
    public CallRecordsEvent(boolean enable) {
        super(enable);
    }
}
