package com.sankuai.xm.imui;

import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ResultCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.vcard.VCardQuery;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.listener.ListenerStatusManager;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;

import java.util.List;

/**
 * 会话 UI 与 IM SDK 之间的入口: 发送消息并把发送状态分发给会话的监听者, 以及当前用户、未读数等查询
 */
public class IMUIManager {
    private static final String TAG = "IMUIManager";
    private static final IMUIManager INSTANCE = new IMUIManager();
    /**
     * 按住说话的最长时长 (毫秒)
     */
    private static final long MAX_RECORD_DURATION = 60 * 1000L;

    /**
     * 最近一次统计的全部会话未读数
     */
    private static volatile int unreadMsgCount = 0;

    public static IMUIManager getInstance() {
        return INSTANCE;
    }

    private IMUIManager() {
    }

    /**
     * 初始化 UI 库: 记下应用并开始跟踪页面的前后台 (草稿、表情等从这里取 Context)
     */
    public void init(android.app.Application application) {
        if (application == null) {
            return;
        }
        com.sankuai.xm.base.lifecycle.LifecycleManager.getInstance().init(application, false);
        LogUtil.logDebug("IMUIManager init");
    }

    /**
     * IM SDK 是否已初始化完成
     */
    public boolean initFinished() {
        return IMClient.getInstance().initFinished();
    }

    public long getCurrentUid() {
        return IMClient.getInstance().getUid();
    }

    public long getMaxRecordDuration() {
        return MAX_RECORD_DURATION;
    }

    /**
     * 发送一条消息到 context 所在会话
     *
     * @return 0 表示已进入发送队列, 其余为错误码
     */
    public int sendSimpleMessage(IMMessage message, SessionContext context, boolean isResend) {
        if (message == null) {
            return 10010;
        }
        SessionId sessionId = context != null ? context.getSessionId() : null;
        if (sessionId != null && !isResend) {
            message.setChatId(sessionId.getChatId());
            message.setPeerUid(sessionId.getPeerUid());
            message.setCategory(sessionId.getCategory());
            message.setPeerAppId(sessionId.getPeerAppId());
            message.setChannel(sessionId.getChannel());
        }
        if (message.getFromUid() == 0) {
            message.setFromUid(getCurrentUid());
        }
        List<IMsgSendStateListener> listeners = ListenerStatusManager.getInstance()
                .getMsgSendStateListeners(SessionId.obtain(message).getKey());
        for (IMsgSendStateListener listener : listeners) {
            // A listener that consumes the message sends it itself.
            if (listener.onPrepare(message)) {
                return 0;
            }
        }
        int code = IMClient.getInstance().sendMessage(message, isResend, new SendStateDispatcher(context));
        if (code != 0) {
            LogUtil.reportLoganWithTag(TAG, "sendSimpleMessage failed, code = " + code + ", msgUuid = " + message.getMsgUuid());
        }
        return code;
    }

    /**
     * 依次发送多条消息, 某条失败不影响后面的消息
     */
    public void sendSimpleMessages(List<? extends IMMessage> messages, SessionContext context, boolean isResend) {
        if (messages == null) {
            return;
        }
        for (IMMessage message : messages) {
            sendSimpleMessage(message, context, isResend);
        }
    }

    /**
     * 会话中显示的消息数变化
     */
    public void notifyMsgCountChange(int count) {
        LogUtil.logDebug("notifyMsgCountChange count = " + count);
    }

    /**
     * 只从消息列表中删除消息 (没有 msgId 的本地提示消息), 调用方已把它移出列表; 不请求服务端
     */
    public void onlyDeleteMessage(IMMessage message) {
        if (message == null) {
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "onlyDeleteMessage msgUuid = " + message.getMsgUuid());
    }

    /**
     * 消息发送者的名片。本 SDK 只知道当前用户与智能体 (二者由调用方直接给出), 其他发送者没有名片, 回调 null
     */
    public void getVCardByMessage(IMMessage message, ResultCallback<VCardInfo> callback) {
        if (callback != null) {
            callback.onFailure(10008, "no vcard of uid " + (message == null ? 0 : message.getFromUid()));
        }
    }

    /**
     * 会话对方的名片 (脱敏), 没有时回调 null
     */
    public void getVCardWithDesensitization(VCardQuery query, ResultCallback<VCardInfo> callback) {
        if (callback != null) {
            callback.onFailure(10008, "no vcard of " + (query == null ? 0 : query.getId()));
        }
    }

    /**
     * 会话是否显示对方的已读状态: 单聊、公众号与群聊
     */
    public static boolean isSupportOpposite(SessionContext context) {
        if (context == null || context.getSessionId() == null) {
            return false;
        }
        int category = context.getSessionId().getCategory();
        return category == 1 || category == 2 || category == 3;
    }

    /**
     * 全部会话的未读数; 每次调用都重新统计, 结果在下一次调用时返回
     */
    public static int getUnReadMsgCountNum() {
        if (IMClient.getInstance().initFinished()) {
            IMClient.getInstance().getSessionList(new IMClient.ResultCallback<List<SessionEntry>>() {
                @Override
                public void onResult(List<SessionEntry> sessions) {
                    int count = 0;
                    if (sessions != null) {
                        for (SessionEntry session : sessions) {
                            count += Math.max(0, session.getUnRead());
                        }
                    }
                    unreadMsgCount = count;
                }
            });
        }
        return unreadMsgCount;
    }

    public static String getUnReadMsgCount() {
        return getUnReadMsgCount(getUnReadMsgCountNum());
    }

    /**
     * 未读数的显示文字: 0 不显示, 超过 99 显示 "99+"
     */
    public static String getUnReadMsgCount(int count) {
        if (count <= 0) {
            return null;
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
