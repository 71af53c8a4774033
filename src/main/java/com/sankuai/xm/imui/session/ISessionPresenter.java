package com.sankuai.xm.imui.session;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

/**
 * 会话消息列表的数据层
 */
public interface ISessionPresenter {

    void attach(ISessionView view, SessionId sessionId);

    void destroy();

    ISessionView getView();

    /**
     * 查询消息
     *
     * @param queryType 1 首次进入, 2 下拉加载更早消息, 3 数据库就绪后重新查询
     */
    void queryMessages(int queryType);

    /**
     * 已显示的消息列表
     */
    List<UIMessage> getMessageList();

    /**
     * @param next true 从头向后查找, false 从尾向前查找
     */
    int indexOf(String msgUuid, boolean next);
}
