package com.sankuai.xm.imui.session.event;

/**
 * 点赞事件
 */
public class LikeEvent extends EmptyEvent {
}
