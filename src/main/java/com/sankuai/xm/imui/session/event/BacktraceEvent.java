package com.sankuai.xm.imui.session.event;

import androidx.annotation.NonNull;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 回溯成功后由消息菜单发出
 */
public class BacktraceEvent extends BackTraceEvent {
    public BacktraceEvent(String agentId, @NonNull UIMessage message) {
        super(agentId, message);
    }
}
