/*
 * Two-way contract for the session page. The page exposes its context, host activity, agent info
 * and current messages, and receives callbacks for query results and for new, final, recalled,
 * sent, status-changed and progress-updated messages. It also takes commands to insert text,
 * select messages, show loading and enable input. onFileStatusChanged alone has a default, an
 * empty body, so implementers may ignore it.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.sankuai.xm.base.db.DBState;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

/**
 * 会话页面，由 ISessionPresenter 回调消息变化，并由 SessionContext 转发会话内的操作
 */
public interface ISessionView {

    Context getContext();

    FragmentActivity getHostActivity();

    AgentInfo getAgentInfo();

    /**
     * 当前页面显示的消息
     */
    List<UIMessage> getMessages();

    /**
     * 刷新 uuid 对应的消息
     */
    void insertText(String text, boolean send);

    void onSelectMessages(List<String> uuids, boolean selected);

    void showLoading(String content);

    /**
     * 进入会话，同时关闭 loading
     */
    void onEnterChat();

    /**
     * 收起输入面板
     */
    void onDetach();

    /**
     * 跟随到最新消息 (用户没有在滑动时)
     */
    void onViewHidden();

    /**
     * 面板事件，例如 6 进入多选，7 退出多选
     */
    void setEntryStatus(int status);

    void setInputEnabled(boolean enabled);

    boolean isAwayFromBottom();

    void onSessionEvent(String action, String agentId, int menuStatus, int uiItemId);

    /**
     * 查询历史消息的结果
     */
    void onQueryMsgResult(List<UIMessage> msgList, int msgChangedType, int msgPageType, boolean hasFetchAllData, boolean isFirstPage);

    /**
     * 新消息加入列表
     */
    void onReceiveMsg(List<UIMessage> messageList, List<UIMessage> receiveMsgList);

    void onReceiveFinalMsg(List<IMMessage> finalMsgList, boolean isNewFinalMsg);

    /**
     * 消息被撤回或删除
     */
    void onReceiveRecallMsg(List<UIMessage> msgList, List<UIMessage> deleteList);

    void onUpdateMsgStatus(UIMessage msg, int resCode);

    /**
     * 刷新 position 处的消息
     */
    void onUpdateMsgProgress(UIMessage message, int position);

    void onSendMessageSuccess(List<UIMessage> previousMsgList, List<UIMessage> successMsgList);

    void onDBStateChange(DBState dbState);

    /**
     * 媒体文件下载状态变化, status: 6 下载中, 7 失败, 8 成功
     */
    default void onFileStatusChanged(String msgUuid, String url, int status, int progress) {
    }
}
