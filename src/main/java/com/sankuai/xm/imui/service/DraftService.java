/*
 * Per-session draft storage: look up, save or remove a draft keyed by session id.
 */
package com.sankuai.xm.imui.service;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.entity.Draft;

/**
 * 输入框草稿, 通过 ServiceManager 获取
 */
public interface DraftService {

    Draft getDraft(SessionId sessionId);

    void saveDraft(Draft draft);

    void removeDraft(SessionId sessionId);
}
