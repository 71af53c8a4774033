package com.sankuai.xm.imui.session.event;

/**
 * 空事件
 */
public class EmptyEvent {
}
