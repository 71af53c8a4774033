/*
 * Builds the long-press popup menus for chat messages and for rows of the conversation list, and
 * supplies the action each menu item runs when tapped. The public get…PopupMenuList methods append
 * MenuEntity items to a list the caller owns. Which items appear depends on the message kind, the
 * sender, agent flags, login state and remote config. Private create…Menu factories pair a
 * MessagePopupMenuType with a lambda. Most of these lambdas change the UIMessage or
 * SessionContext, call ChatListService or MessageActionManager, and then send a click statistic.
 * The backtrace flows show a loading state before their network call and hide it on the main
 * thread in both the success and failure callbacks.
 */
package com.meituan.like.android.common.view.popmenu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rentenia.android.toast.ToastHelper;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.api.ServiceCallback;
import com.meituan.like.android.common.dialog.ManualDialogFragment;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentVoice;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ScreenshotUtils;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.home.chat.ChatListService;
import com.meituan.like.android.home.chat.interfaces.SessionEventListener;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.manager.tts.TtsItem;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.like.android.share.ScreenShotHelper;
import com.meituan.like.android.share.SharingActivity;
import com.meituan.passport.Passport;
import com.sankuai.xm.base.lifecycle.ActivityTracker;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.entity.UISession;
import com.sankuai.xm.imui.session.entity.msg.PromotionMsgEntity;
import com.sankuai.xm.imui.session.event.BackTraceEvent;
import com.sankuai.xm.imui.session.event.MultiSelectEvent;
import com.sankuai.xm.imui.session.event.ResetSessionEvent;
import com.sankuai.xm.imui.session.event.SelectModeEvent;
import com.sankuai.xm.imui.session.manager.MessageActionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Every method is static and takes its session, message or listener as parameters. Menus built for
 * different sessions therefore share nothing except IS_TURN_ON_DEBUG.
 */
public final class MessageMenuManager {

    /**
     * Log tag for the reportLoganWithTag calls in this class; the read-aloud log uses its own
     * "TTS" tag instead.
     */
    private static final String TAG = "MessageMenuManager";

    /**
     * 调试长按菜单开关，仅线下环境生效
     */
    public static boolean IS_TURN_ON_DEBUG = false;

    /**
     * Builds the full item list for received text messages in a Banban agent session. The order
     * is: like/dislike pair, reset-send, copy, read aloud, pin, multi-select, report. It returns a
     * new list, which the caller appends. Callers must pass a SessionContext with non-null agent
     * info and a message with a non-null raw message, because both are dereferenced without
     * checks.
     */
    @NonNull
    private static List<MenuEntity> getBanbanTextMsgPopupMenuList(UIMessage<?> msg,
                                                                  SessionContext sessionContext) {
        // Used unguarded by isCanPin below; getTextMsgPopupMenuList returns early when agent info
        // is null, which is what makes this safe.
        AgentInfo agentInfo = sessionContext.getAgentInfo();
        // Greeting messages and unsupported sessions skip all feedback, reset and pin actions. The
        // greeting check also hides the report item.
        boolean isGreeting = IMUIMsgUtils.isGreeting(msg);
        boolean isNotSupportSession = AgentUtils.isNotSupportSession(agentInfo);
        List<MenuEntity> menuList = new ArrayList<>();

        if (!isGreeting && !isNotSupportSession) {
            // Empty or missing addition data means no feedback has been recorded, so the plain
            // like and dislike pair is shown, just as in the final else branch.
            if (msg.getMsgAddition() == null || TextUtils.isEmpty(msg.getMsgAddition()
                    .getAdditionData())) {
                // 喜欢/不喜欢普通状态展示
                menuList.add(createLikeMenu(msg, sessionContext));
                menuList.add(createUnLikeMenu(msg, sessionContext));
            } else if (msg.isLike()) {
                // 已经喜欢，展示取消喜欢
                menuList.add(createCancelLikeMenu(msg, sessionContext));
                // 从喜欢变为：不喜欢
                menuList.add(createUnLikeMenu(msg, sessionContext));
            } else if (msg.isDisLike()) {
                // 已经不喜欢，展示取消不喜欢
                // 从不喜欢变为：喜欢
                menuList.add(createLikeMenu(msg, sessionContext));
                menuList.add(createCancelUnLikeMenu(msg, sessionContext));
            } else {
                // 喜欢/不喜欢普通状态展示
                menuList.add(createLikeMenu(msg, sessionContext));
                menuList.add(createUnLikeMenu(msg, sessionContext));
            }
        }

        // Reset-send is offered only on the newest message in the session, and only when the
        // remote switch from AppConfigManager is on. On an older message it is omitted even when
        // every other condition holds.
        if (!isGreeting && !isNotSupportSession && sessionContext.isLatestMessage(msg.getRawMsg().getMsgId()) && AppConfigManager.isBanbanResetSendEnable()) {
            // 重说按钮
            menuList.add(createResetSendMenu(msg, sessionContext));
        }

        // 复制按钮
        menuList.add(createCopyMenu(msg, sessionContext));

        // 朗读按钮
        menuList.add(createReadMenu(msg, sessionContext));

        // 记住
        if (agentInfo.isCanPin() && Passport.isLogin() && !isNotSupportSession) {
            // Pin state picks which single item appears: an already pinned message shows the
            // pinned item (tapping it unpins), otherwise the pin item.
            if (msg.isPined()) {
                // 已经被记住
                menuList.add(createPINEDMenu(msg, sessionContext));
            } else {
                // 还没被记住
                menuList.add(createPINMenu(msg, sessionContext));
            }
        }

        // 分享
        if (isShowLongClickMoreMenu(sessionContext) && !isNotSupportSession) {
            // 长按更多菜单
            menuList.add(createNormalMultiSelectMenu(msg, sessionContext));
        }

        // Unlike the other actions, reporting ignores isNotSupportSession; only greeting status
        // and login decide it.
        if (!isGreeting && Passport.isLogin()) {
            menuList.add(createReportMenu(msg, sessionContext));
        }

        return menuList;
    }

    /**
     * Null-safe: returns false when the context or its agent info is missing. Otherwise it returns
     * the inverse of the agent's hide-long-click-more-menu flag.
     */
    private static boolean isShowLongClickMoreMenu(SessionContext sessionContext) {
        return sessionContext != null
                && sessionContext.getAgentInfo() != null
                && !sessionContext.getAgentInfo().isHideLongClickMoreMenu();
    }


    /**
     * 获取通话记录消息长按菜单
     */
    public static void getCallRecordMsgPopupMenuList(UIMessage<?> msg,
                                                     List<MenuEntity> menuEntityList,
                                                     SessionContext sessionContext) {
        // Null inputs leave the caller's list untouched instead of throwing.
        if (msg == null || msg.getRawMsg() == null || menuEntityList == null) {
            return;
        }

        if (isShowLongClickMoreMenu(sessionContext)) {
            // 多选
            menuEntityList.add(createNormalMultiSelectMenu(msg, sessionContext));
        }

        // The debug item is always appended last here, after any multi-select item.
        if (isTurnOnDebug()) {
            // 调试按钮
            menuEntityList.add(createDebugCopyMenu(msg, sessionContext));
        }
    }

    /**
     * 获取会话列表的长按菜单
     */
    public static void getConversationPopupMenuList(UISession uiSession,
                                                    List<MenuEntity> menuEntityList,
                                                    SessionEventListener homeChatListener) {
        // Null session or list leaves the list unchanged, so the caller may show an empty menu.
        if (uiSession == null || menuEntityList == null) {
            return;
        }
        // Top and cancel-top are mutually exclusive. A pinned non-Banban row gets cancel-top even
        // if offline. An unpinned row gets top only when it is online and non-Banban. A pinned
        // Banban row falls through to the else branch, which also excludes Banban, so it gets
        // neither item.
        if (uiSession.isTopStick()
                && uiSession.getAgentInfo() != null
                && !uiSession.getAgentInfo().isBanBanAgent()) {
            menuEntityList.add(createCancelTopMenu(uiSession, homeChatListener));
        } else if (uiSession.getAgentInfo() != null
                && !uiSession.getAgentInfo().isOffline()
                && !uiSession.getAgentInfo().isBanBanAgent()) {
            menuEntityList.add(createTopMenu(uiSession, homeChatListener));
        }

        // Share needs only an online agent; Banban rows still get it.
        if (uiSession.getAgentInfo() != null && !uiSession.getAgentInfo().isOffline()) {
            // 分享
            menuEntityList.add(createShareMenu(uiSession));
        }

        // Delete is withheld from Banban rows and from rows without agent info.
        if (uiSession.getAgentInfo() != null && !uiSession.getAgentInfo().isBanBanAgent()) {
            // 删除
            menuEntityList.add(createDeleteMenu(uiSession, homeChatListener));
        }
    }

    /**
     * 获取图片消息长按菜单
     */
    public static void getImageMsgPopupMenuList(UIMessage<?> msg, SessionContext sessionContext, List<MenuEntity> menuEntityList) {
        // Guards both the list and the raw message, because createSaveImageMenu casts the raw
        // message later.
        if (msg == null || msg.getRawMsg() == null || menuEntityList == null) {
            return;
        }
        // Images sent by the current real user get no items at all, not even the debug item.
        if (IMUIMsgUtils.isFromCurrentRealUser(msg.getRawMsg())) {
            return;
        }
        // 保存图片
        menuEntityList.add(createSaveImageMenu(msg, sessionContext));
        // The debug item is only added when isTurnOnDebug allows it, i.e. the flag is set and the
        // environment is offline.
        if (isTurnOnDebug()) {
            // 调试按钮
            menuEntityList.add(createDebugCopyMenu(msg, sessionContext));
        }
    }

    public static void getMusicMsgPopupMenuList(UIMessage<?> msg, List<MenuEntity> menuEntityList, SessionContext sessionContext) {
        // Unlike the call-record variant, a null SessionContext returns early here, because agent
        // info is read from it on the next line.
        if (msg == null || msg.getRawMsg() == null || menuEntityList == null || sessionContext == null) {
            return;
        }
        // Unsupported sessions lose the multi-select item; the debug item is still possible.
        boolean isNotSupportSession = AgentUtils.isNotSupportSession(sessionContext.getAgentInfo());
        if (isShowLongClickMoreMenu(sessionContext) && !isNotSupportSession) {
            // 多选
            menuEntityList.add(createNormalMultiSelectMenu(msg, sessionContext));
        }

        if (isTurnOnDebug()) {
            // 调试按钮
            menuEntityList.add(createDebugCopyMenu(msg, sessionContext));
        }

    }

    /**
     * 推广卡片消息长按菜单
     */
    public static void getPromotionMsgPopupMenuList(UIMessage<?> msg, List<MenuEntity> menuEntityList, SessionContext sessionContext) {
        // The SessionContext is required because its agent info and latest-message check are used
        // below.
        if (msg == null || msg.getRawMsg() == null || menuEntityList == null || sessionContext == null) {
            return;
        }
        // Read aloud comes first; for promotion cards getTTSText speaks the card title.
        menuEntityList.add(createReadMenu(msg, sessionContext));
        boolean isNotSupportSession = AgentUtils.isNotSupportSession(sessionContext.getAgentInfo());
        if (isShowLongClickMoreMenu(sessionContext) && !isNotSupportSession) {
            // 多选
            menuEntityList.add(createNormalMultiSelectMenu(msg, sessionContext));
        }

        // Here the debug item comes before the backtrace item, unlike the text menu, where debug
        // is always last.
        if (isTurnOnDebug()) {
            // 调试按钮
            menuEntityList.add(createDebugCopyMenu(msg, sessionContext));
        }

        // Backtrace needs: agent info, a supported session, the agent's backtrace flag, and a
        // message that is not the newest. For a greeting the agent must also allow session reset.
        // For example, a greeting with isShowResetSession false gets no backtrace item.
        boolean isGreeting = IMUIMsgUtils.isGreeting(msg);
        // 回溯
        if (sessionContext.getAgentInfo() != null
                && !isNotSupportSession
                && sessionContext.getAgentInfo().isShowBacktraceSession()
                && !sessionContext.isLatestMessage(msg.getRawMsg().getMsgId())
                && (!isGreeting || sessionContext.getAgentInfo().isShowResetSession())) {
            menuEntityList.add(createBacktraceMenu(msg, sessionContext, isGreeting));
        }

    }

    public static void getRecordMsgPopupMenuList(UIMessage<?> msg, List<MenuEntity> menuEntityList, SessionContext sessionContext) {
        if (msg == null || msg.getRawMsg() == null || menuEntityList == null) {
            return;
        }
        // Copy is added unconditionally, but the copy action only does anything when the raw
        // message is a TextMessage.
        menuEntityList.add(createCopyMenu(msg, sessionContext));
        // Read aloud is offered only for messages not sent by the current user.
        if (!IMUIMsgUtils.isFromCurrentUser(msg)) {
            menuEntityList.add(createReadMenu(msg, sessionContext));
        }
        // This menu uses the call multi-select item, which posts SelectModeEvent, rather than the
        // normal multi-select used elsewhere.
        menuEntityList.add(createCallMultiSelectMenu(msg, sessionContext));
        if (isTurnOnDebug()) {
            // 调试按钮
            menuEntityList.add(createDebugCopyMenu(msg, sessionContext));
        }
    }

    /**
     * Returns the text of a TextMessage, or the title of a promotion card whose extension object
     * is a PromotionMsgEntity. Anything else yields "". The title may be null, so callers test the
     * result with TextUtils.isEmpty.
     */
    private static String getTTSText(UIMessage<?> msg) {
        String content = "";
        if (msg.getRawMsg() instanceof TextMessage) {
            content = ((TextMessage) msg.getRawMsg()).getText();
        } else if (msg.isPromotionCard()) {
            Object extensionObj = msg.getExtensionObj();
            if (extensionObj instanceof PromotionMsgEntity) {
                content = ((PromotionMsgEntity) extensionObj).getTitle();
            }
        }
        return content;
    }

    /**
     * 文本消息长按菜单
     */
    public static void getTextMsgPopupMenuList(UIMessage<?> msg,
                                               SessionContext sessionContext,
                                               List<MenuEntity> menuEntityList) {
        // All three inputs must be present; otherwise nothing is added.
        if (msg == null || msg.getRawMsg() == null || menuEntityList == null) {
            return;
        }

        // Agent info is required for every branch below, so the method stops here when it is
        // missing rather than building a partial menu.
        if (sessionContext == null || sessionContext.getAgentInfo() == null) {
            return;
        }
        AgentInfo agentInfo = sessionContext.getAgentInfo();

        // Both flags are computed once and reused by each branch.
        boolean isMoreLongClickMenuEnable = isShowLongClickMoreMenu(sessionContext);
        boolean isNotSupportSession = AgentUtils.isNotSupportSession(agentInfo);

        // Own messages get only copy, multi-select and pin; they never get feedback, backtrace or
        // report items.
        if (IMUIMsgUtils.isFromCurrentUser(msg)) {
            // 自己发的消息
            menuEntityList.add(createCopyMenu(msg, sessionContext));
            if (isMoreLongClickMenuEnable && !isNotSupportSession) {
                // 多选
                menuEntityList.add(createNormalMultiSelectMenu(msg, sessionContext));
            }

            if (agentInfo.isCanPin() && Passport.isLogin() && !isNotSupportSession) {
                if (msg.isPined()) {
                    // 已经被记住
                    menuEntityList.add(createPINEDMenu(msg, sessionContext));
                } else {
                    // 还没被记住
                    menuEntityList.add(createPINMenu(msg, sessionContext));
                }
            }
        } else {
            // 其它人发的消息
            if (sessionContext.getAgentInfo() != null && sessionContext.getAgentInfo().isBanBanAgent()) {
                // 伴伴会话菜单单独设置
                menuEntityList.addAll(getBanbanTextMsgPopupMenuList(msg, sessionContext));
            } else {
                // 复制
                menuEntityList.add(createCopyMenu(msg, sessionContext));

                // 朗读
                menuEntityList.add(createReadMenu(msg, sessionContext));

                // 分享
                if (isMoreLongClickMenuEnable && !isNotSupportSession) {
                    // Multi-select comes before pin here, while the Banban list places pin first.
                    menuEntityList.add(createNormalMultiSelectMenu(msg, sessionContext));
                }

                // 记住
                if (agentInfo.isCanPin() && Passport.isLogin() && !isNotSupportSession) {
                    if (msg.isPined()) {
                        // 已经被记住
                        menuEntityList.add(createPINEDMenu(msg, sessionContext));
                    } else {
                        // 还没被记住
                        menuEntityList.add(createPINMenu(msg, sessionContext));
                    }
                }

                // For a greeting, backtrace requires the reset-session flag, because backtracing a
                // greeting resets the whole session. Feedback and report items are skipped for
                // greetings.
                boolean isGreeting = IMUIMsgUtils.isGreeting(msg);
                // 回溯
                if (!isNotSupportSession
                        && agentInfo.isShowBacktraceSession()
                        && !sessionContext.isLatestMessage(msg.getRawMsg().getMsgId())
                        && (!isGreeting || agentInfo.isShowResetSession())) {
                    menuEntityList.add(createBacktraceMenu(msg, sessionContext, isGreeting));
                }

                // 点赞和点踩
                if (!isGreeting && !isNotSupportSession) {
                    // Same four-state like/dislike selection as the Banban list: no addition data,
                    // liked, disliked, or neither.
                    if (msg.getMsgAddition() == null || TextUtils.isEmpty(msg.getMsgAddition().getAdditionData())) {

                        // 喜欢/不喜欢普通状态展示
                        menuEntityList.add(createLikeMenu(msg, sessionContext));
                        menuEntityList.add(createUnLikeMenu(msg, sessionContext));
                    } else if (msg.isLike()) {
                        // 已经喜欢，展示取消喜欢
                        menuEntityList.add(createCancelLikeMenu(msg, sessionContext));
                        // 从喜欢变为：不喜欢
                        menuEntityList.add(createUnLikeMenu(msg, sessionContext));
                    } else if (msg.isDisLike()) {
                        // 已经不喜欢，展示取消不喜欢
                        // 从不喜欢变为：喜欢
                        menuEntityList.add(createLikeMenu(msg, sessionContext));
                        menuEntityList.add(createCancelUnLikeMenu(msg, sessionContext));
                    } else {
                        // 喜欢/不喜欢普通状态展示
                        menuEntityList.add(createLikeMenu(msg, sessionContext));
                        menuEntityList.add(createUnLikeMenu(msg, sessionContext));
                    }
                }

                // 举报
                if (!isGreeting && Passport.isLogin()) {
                    // The report item needs a login because the report page is opened under the
                    // user's session.
                    menuEntityList.add(createReportMenu(msg, sessionContext));
                }
            }
        }

        // When enabled, the debug item is always last, whichever branch ran.
        if (isTurnOnDebug()) {
            // 调试按钮
            menuEntityList.add(createDebugCopyMenu(msg, sessionContext));
        }
    }

    // 回溯确认弹窗点击按钮
    private static void reportBacktraceConfirmMC(String buttonName, SessionContext sessionContext) {
        // Sends the click on a backtrace confirm dialog button. Without a FragmentManager nothing
        // is sent; missing agent info sends an empty agent_id.
        if (sessionContext == null || sessionContext.getFragmentManager() == null) {
            return;
        }

        AgentInfo info = sessionContext.getAgentInfo();
        // Initial capacity matches the two labels put below.
        Map<String, Object> labs = new HashMap<>(2);
        labs.put("button_name", buttonName);
        labs.put("agent_id", info == null ? "" : info.agentId);
        StatisticsUtils.clickEvent(sessionContext.getFragmentManager(), "b_smartassistant_9w03v22d_mc", sessionContext.getPageId(), StatisticsUtils.createValLab(labs));
    }

    /**
     * Sends the view event for the backtrace confirm dialog; the call sits right after dialog.show
     * in createBacktraceMenu.
     */
    private static void reportBacktraceConfirmMV(SessionContext sessionContext) {
        if (sessionContext == null || sessionContext.getFragmentManager() == null) {
            return;
        }

        AgentInfo info = sessionContext.getAgentInfo();
        Map<String, Object> labs = new HashMap<>(1);
        labs.put("agent_id", info == null ? "" : info.agentId);
        StatisticsUtils.viewEvent(sessionContext.getFragmentManager(), "b_smartassistant_9w03v22d_mv", sessionContext.getPageId(), StatisticsUtils.createValLab(labs));
    }

    // Agent点击了长按列表Item[取消置顶/置顶/分享/删除]
    private static void reportHomeFragmentPopupMenuItemOnClick(String buttonName, AgentInfo info) {
        // Conversation-list clicks are reported against whatever activity is on top at the moment
        // of the click, with a fixed page id.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        Map<String, Object> labs = new HashMap<>(2);
        labs.put("button_name", buttonName);
        labs.put("agent_id", info == null ? "" : info.agentId);
        StatisticsUtils.clickEvent(activity, "b_smartassistant_dh17pzg0_mc", "c_smartassistant_bbn641fx", StatisticsUtils.createValLab(labs));
    }

    // 消息长按点击菜单取值是"button_name"
    private static void reportSessionFragmentPopupMenuItemOnClick(String buttonName, UIMessage<?> mess, SessionContext sessionContext) {
        // Without a FragmentManager the click is silently not reported. The message itself is not
        // null-checked, so callers test getRawMsg or pass a message they know is non-null.
        if (sessionContext == null || sessionContext.getFragmentManager() == null) {
            return;
        }

        AgentInfo info = sessionContext.getAgentInfo();
        // Capacity five matches the five labels added below.
        Map<String, Object> labs = new HashMap<>(5);
        labs.put("button_name", buttonName);
        labs.put("message_id", mess.getMsgID());
        labs.put("agent_id", info == null ? "" : info.agentId);
        labs.put("agent_type", info == null ? "" : info.agentType);
        // 接收为2，发送为1
        labs.put("message_type", IMUIMsgUtils.isFromCurrentUser(mess) ? 1 : 2);
        StatisticsUtils.clickEvent(sessionContext.getFragmentManager(), "b_smartassistant_pbj6aum8_mc", sessionContext.getPageId(), StatisticsUtils.createValLab(labs));
    }

    /**
     * 回溯接口
     *
     * @param message       点击的消息实体
     * @param sessionContext session
     */
    private static void backtraceSessionServer(UIMessage<?> message, SessionContext sessionContext) {
        // Requires a non-null raw message and agent info. createBacktraceMenu checks the raw
        // message; the menu conditions ensure the agent info.
        final long selBacktraceMsgId = message.getRawMsg().getMsgId();
        final String agentId = sessionContext.getAgentInfo().agentId;
        // Loading is shown before the request. Both callbacks below hide it, so every path of this
        // method clears it.
        sessionContext.showLoading("正在回溯");

        List<String> messageId = new ArrayList<>();// 被回溯的消息id
        List<String> callRecordMessageId = new ArrayList<>();// 通话记录消息id

        // Collects the ids of all messages after the selected one. A null list sends two empty
        // lists. Example: later messages A and B, where B is a call record, give messageId [A, B]
        // and callRecordMessageId [B].
        List<UIMessage> messageList = sessionContext.getMessagesAfter(message);
        if (messageList != null) {
            String msgId;
            for (UIMessage rec : messageList) {
                msgId = String.valueOf(rec.getMsgID());
                messageId.add(msgId);

                if (rec.isCallRecordCard()) {
                    callRecordMessageId.add(msgId);
                }
            }
        }

        // The server rolls back to the selected message id, passing the later ids and the
        // call-record subset.
        ChatListService.getInstance().rollbackMessage(selBacktraceMsgId, agentId, messageId,
                callRecordMessageId, new ServiceCallback() {
                    // The BackTraceEvent is posted from the callback thread before the main-thread
                    // refresh, so subscribers may see it before the UI reloads.
                    @Override
                    public void success() {
                        // 回溯Agent端会话接口成功
                        EventBus.getDefault()
                                .post(new BackTraceEvent(agentId, message));
                        // Posted to the main handler so the loading state, list refresh and toast
                        // run on the UI thread, whichever thread delivers the callback.
                        UIHandlerUtils.getMainHandler().post(() -> {
                            sessionContext.hideLoading();
                            sessionContext.refreshMessages();
                            ToastHelper.show(MainApplication.getContext(),
                                    "回溯成功", Toast.LENGTH_SHORT);
                        });
                    }

                    @Override
                    public void fail() {
                        // On failure the messages are not refreshed; the loading state is cleared,
                        // the failure is logged and a retry toast is shown.
                        UIHandlerUtils.getMainHandler().post(() -> {
                            sessionContext.hideLoading();
                            LogUtil.reportLoganWithTag(TAG, "IMLog：回溯失败啦");
                            ToastHelper.show(MainApplication.getContext(),
                                    "回溯超时，主人等下再试~", Toast.LENGTH_SHORT);
                        });
                    }
                });
    }

    /**
     * 开场白回溯：先清空本地会话，再重置服务端会话
     *
     * @param sessionContext session
     */
    private static void resetSessionLocal(SessionContext sessionContext) {
        // Shows loading here; resetSessionServer hides it later in both of its callbacks, so the
        // two methods must run in this order.
        sessionContext.showLoading("正在回溯");
        SessionId sessionId = sessionContext.getSessionId();
        // Deletes the local session first, then resets the server session.
        IMClient.getInstance().deleteSession(sessionId, true, new Callback<Void>() {
            @Override
            public void onFailure(int code, String message) {
                // A failed local delete still resets the server session, so the server side is
                // reset even when the local copy remains.
                MessageMenuManager.resetSessionServer(sessionContext);
                LogUtil.reportLoganWithTag(TAG,
                        "IMLog：数据库回溯会话失败，" + String.valueOf(sessionId) + " " + code + " " + message);
            }

            @Override
            public void onSuccess(Void result) {
                // Only a successful local delete posts ResetSessionEvent, and that happens after
                // the server reset request has been started.
                MessageMenuManager.resetSessionServer(sessionContext);
                EventBus.getDefault()
                        .post(new ResetSessionEvent(sessionContext.getAgentInfo().agentId, true, true));
            }
        });
    }

    /**
     * 重置服务端会话
     *
     * @param sessionContext session
     */
    private static void resetSessionServer(SessionContext sessionContext) {
        // The reset is keyed by the agent's pubId and the IM uid as a string; agent info must be
        // non-null.
        String pubId = sessionContext.getAgentInfo().pubId;
        String uid = String.valueOf(IMClient.getInstance().getUid());
        ChatListService.getInstance().resetConversation(pubId, uid, new ServiceCallback() {
            @Override
            public void fail() {
                LogUtil.reportLoganWithTag(TAG, "IMLog：网络回溯会话失败");
                // On failure the loading state is cleared and a retry toast is shown, on the main
                // thread.
                UIHandlerUtils.getMainHandler().post(() -> {
                    sessionContext.hideLoading();
                    ToastHelper.show(MainApplication.getContext(),
                            "回溯失败啦，再试试吧~", Toast.LENGTH_SHORT);
                });
            }

            @Override
            public void success() {
                // On success the loading state is cleared on the main thread, with a success toast
                // and no message refresh. The local deletion in resetSessionLocal has already
                // cleared the list.
                UIHandlerUtils.getMainHandler().post(() -> {
                    sessionContext.hideLoading();
                    ToastHelper.show(MainApplication.getContext(),
                            "回溯成功", Toast.LENGTH_SHORT);
                });
            }
        });
    }

    /**
     * 长按列表Item[回溯]
     *
     * @param message        点击的消息实体
     * @param sessionContext session
     * @param isGreeting     是否为开场白，开场白回溯时重置整个会话
     */
    private static MenuEntity createBacktraceMenu(@NonNull UIMessage<?> message, SessionContext sessionContext,
                                                  boolean isGreeting) {
        // The checks run in a fixed order before the confirm dialog: login, age limit (skipped for
        // greetings), ordinary reply in progress, Banban reply in progress. The first failing
        // check returns, with a toast or a login redirect.
        return new MenuEntity(MessagePopupMenuType.BACKTRACE, () -> {
            // Logged-out users are sent to login. If there is no top activity or no context, the
            // tap does nothing, and no statistic is sent.
            if (!Passport.isLogin()) {
                Activity activity = AppLifecycle.getInstance().getTopActivity();
                if (activity == null || sessionContext == null) {
                    return;
                }
                Passport.login(activity, sessionContext.getPageId());
                return;
            }

            int msgRollBackLimitDays = AppConfigManager.getMsgRollBackLimitDays();
            // Example: a limit of 7 days and an older message show "只能回溯7天内的记忆哦" and stop.
            // Greetings bypass this check, because they reset the whole session.
            if (!isGreeting && IMUIMsgUtils.isMessageTimeout(message, msgRollBackLimitDays)) {
                ToastHelper.show(MainApplication.getContext(), "只能回溯" + msgRollBackLimitDays + "天内的记忆哦"
                        ,
                        Toast.LENGTH_SHORT);
                return;
            }

            // Backtracing while a reply is streaming is refused, so the message list is not cut
            // while it is still growing.
            if (sessionContext.isReplying()) {
                ToastHelper.show(MainApplication.getContext(), "回复消息中，不能回溯哦",
                        Toast.LENGTH_SHORT);
                return;
            }

            if (sessionContext.isBanbanReplying()) {
                ToastHelper.show(MainApplication.getContext(),
                        "仔仔回复完后可使用该功能", Toast.LENGTH_SHORT);
                return;
            }

            // The dialog needs a FragmentManager. Without one, no backtrace can start, and only
            // the click report below runs.
            if (sessionContext.getFragmentManager() != null) {
                ManualDialogFragment dialog = ManualDialogFragment.Builder
                        .getInstance()
                        .setContentText("回溯后，该条消息之后的内容将被清空，是否继续")
                        .setCancelButtonText("取消")
                        .setConfirmButtonText("继续")
                        .setCancelButtonClickListener(view -> {
                            reportBacktraceConfirmMC("取消", sessionContext);
                        })
                        .setConfirmButtonClickListener(view -> {
                            // Confirming a greeting resets the whole session locally and on the
                            // server. Otherwise only the messages after this one are rolled back.
                            if (isGreeting) {
                                resetSessionLocal(sessionContext);
                            } else {
                                if (message.getRawMsg() != null) {
                                    backtraceSessionServer(message, sessionContext);
                                }
                            }
                            LogUtil.reportLoganWithTag(TAG, "开始回溯：isGreeting=" + isGreeting);
                            reportBacktraceConfirmMC("继续", sessionContext);
                        }).build();
                // The view statistic is sent right after the dialog is shown.
                dialog.show(sessionContext.getFragmentManager(), "BacktraceMenuDialog");
                reportBacktraceConfirmMV(sessionContext);
            }

            // The backtrace click is reported when the dialog opens, whether or not the user later
            // confirms.
            if (message.getRawMsg() != null) {
                reportSessionFragmentPopupMenuItemOnClick("回溯", message, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[置顶]
     *
     * @param uiSession      回话实体
     * @param homeChatListener 主页列表更新监听
     */
    private static MenuEntity createTopMenu(UISession uiSession, SessionEventListener homeChatListener) {
        // Pins the conversation on the server with the "top" action. The listener gets the updated
        // conversation info through the callback; the click report is sent straight away without
        // waiting for it.
        return new MenuEntity(MessagePopupMenuType.TOP, () -> {
            if (uiSession != null) {
                ChatListService.getInstance()
                        .pinConversation("top", uiSession.getPubId(), info -> {
                            if (homeChatListener != null) {
                                homeChatListener.onConversationChanged(info);
                            }
                        });
                reportHomeFragmentPopupMenuItemOnClick(MessagePopupMenuType.TOP.getText(), uiSession.getAgentInfo());
            }
        });
    }

    /**
     * 长按列表Item[分享]（会话列表）
     *
     * @param uiSession 回话实体
     */
    private static MenuEntity createShareMenu(UISession uiSession) {
        // The activity is captured when the menu is built, not when the item is tapped, so the
        // share uses the activity that was on top at build time.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        return new MenuEntity(MessagePopupMenuType.SHARE, () -> {
            // Tapping does nothing, and reports nothing, if that activity or the agent info is
            // missing.
            if (activity != null && uiSession != null && uiSession.getAgentInfo() != null) {
                SharingActivity.shareAgentCard(activity, uiSession.getAgentInfo(), "c_smartassistant_bbn641fx");
                reportHomeFragmentPopupMenuItemOnClick(MessagePopupMenuType.SHARE.getText(), uiSession.getAgentInfo());
            }
        });
    }

    /**
     * Puts the session into multi-select with mode 6, without marking any message as selected. The
     * report is sent even when the context is null; that call then returns early.
     */
    private static MenuEntity createShareMenu(SessionContext sessionContext, UIMessage<?> messageEntity) {
        return new MenuEntity(MessagePopupMenuType.SHARE, () -> {
            if (sessionContext != null) {
                sessionContext.setMultiSelect(true);
                sessionContext.setMode(6);
            }
            reportSessionFragmentPopupMenuItemOnClick(MessagePopupMenuType.SHARE.getText(), messageEntity, sessionContext);
        });
    }

    /**
     * 长按列表Item[多选]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createCallMultiSelectMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Only posts SelectModeEvent(true) on the EventBus, leaving the SessionContext untouched;
        // the report happens when the raw message exists.
        return new MenuEntity(MessagePopupMenuType.MULTI_SELECT, () -> {
            EventBus.getDefault()
                    .post(new SelectModeEvent(true));

            if (uiMessage != null && uiMessage.getRawMsg() != null) {
                reportSessionFragmentPopupMenuItemOnClick("多选", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[多选]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createNormalMultiSelectMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Uses the SHARE menu type and reports the tap as "分享".
        return new MenuEntity(MessagePopupMenuType.SHARE, () -> {
            // Only the first tap enters multi-select. When the session is already multi-selecting,
            // this message is not marked, but the tap is still reported.
            if (sessionContext != null && !sessionContext.isMultiSelect()) {
                // Marks this message as selected before posting MultiSelectEvent, so subscribers
                // receive it already selected.
                uiMessage.setMultiSelected(true);
                EventBus.getDefault()
                        .post(new MultiSelectEvent(true, uiMessage));
                sessionContext.setMultiSelect(true);
                sessionContext.setMode(6);
            }

            if (uiMessage.getRawMsg() != null) {
                reportSessionFragmentPopupMenuItemOnClick("分享", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[喜欢]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createLikeMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Sets the local like value to "1" only if it is not already liked. updateLike(…, 1) is
        // sent either way.
        return new MenuEntity(MessagePopupMenuType.LIKE, () -> {
            if (uiMessage != null) {
                if (!uiMessage.isLike()) {
                    uiMessage.setLike("1");
                }
                MessageActionManager.getInstance().updateLike(uiMessage, 1);
                if (uiMessage.getRawMsg() != null) {
                    reportSessionFragmentPopupMenuItemOnClick("喜欢", uiMessage, sessionContext);
                }
            }
        });
    }

    /**
     * 长按列表Item[举报]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createReportMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Opens the report page in the in-app web view for this agent and message. Nothing happens
        // without an activity and agent info, apart from a log entry.
        return new MenuEntity(MessagePopupMenuType.REPORT, () -> {
            if (uiMessage != null && sessionContext != null) {
                Activity activity = ActivityUtils.getActivity(sessionContext.getContext());
                if (activity != null && sessionContext.getAgentInfo() != null) {
                    // The host is concatenated before formatting. Example: agentId a1, message 42
                    // and category 3 give host +
                    // "/userReport?agentId=a1&msgId=42&notitlebar=true&abilityCategory=3".
                    String url = String.format(EnvUtils.getInstance().getH5Host() + "/userReport?agentId=%s&msgId=%s&notitlebar=true&abilityCategory=%d",
                            sessionContext.getAgentInfo().agentId, uiMessage.getMsgID(),
                            sessionContext.getAgentInfo().getAbilityCategory());
                    LikeKNBWebViewActivity.open(activity, url);
                } else {
                    LogUtil.reportLoganWithTag(TAG, "举报数据异常");
                }
            }
        });
    }

    /**
     * 长按列表Item[取消喜欢]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createCancelLikeMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Clears the local like value to "0" and sends updateLike(…, 0). The message is
        // dereferenced unguarded; the list builders only create this item for non-null messages.
        return new MenuEntity(MessagePopupMenuType.LIKE_SELECTED, () -> {
            if (uiMessage.isLike()) {
                uiMessage.setLike("0");
            }
            MessageActionManager.getInstance().updateLike(uiMessage, 0);
            if (uiMessage.getRawMsg() != null) {
                reportSessionFragmentPopupMenuItemOnClick("取消喜欢", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[复制]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createCopyMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // The clipboard is fetched through the application context, so the copy works after the
        // popup's views are gone.
        return new MenuEntity(MessagePopupMenuType.COPY, () -> {
            ClipboardManager clipboard = (ClipboardManager) MainApplication.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Only TextMessage content is copied. Other kinds do nothing, including the click
            // report.
            if (clipboard != null && uiMessage != null && uiMessage.getRawMsg() instanceof TextMessage) {
                try {
                    clipboard.setPrimaryClip(ClipData.newPlainText("label",
                            ((TextMessage) uiMessage.getRawMsg()).getText()));
                    ToastHelper.showShort(MainApplication.getContext(), "复制成功");
                } catch (Exception e) {
                    // A failed clipboard write is logged and no success toast appears, but the
                    // click is still reported below.
                    LogUtil.reportLoganWithTag(TAG, "createCopyMenu " + e);
                }

                reportSessionFragmentPopupMenuItemOnClick("复制", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[调试按钮]
     */
    private static MenuEntity createDebugCopyMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Copies four lines of identifiers to the clipboard for debugging. The success toast is
        // shown before the copy is attempted.
        return new MenuEntity(MessagePopupMenuType.DEBUG_COPY, () -> {

            ClipboardManager clipboard = (ClipboardManager) MainApplication.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && uiMessage != null) {
                ToastHelper.showShort(MainApplication.getContext(), "复制成功");
                // The text has the form "agentId：…\nmsgId：…\nmsgUUID：…\nextension：…"; the last
                // line has no trailing newline.
                StringBuilder text = new StringBuilder();
                text.append("agentId：")
                        .append(sessionContext.getAgentInfo().agentId)
                        .append("\n");
                text.append("msgId：")
                        .append(uiMessage.getRawMsg().getMsgId())
                        .append("\n");
                text.append("msgUUID：")
                        .append(uiMessage.getMsgUuid())
                        .append("\n");
                text.append("extension：")
                        .append(uiMessage.getRawMsg().getExtension());

                try {
                    clipboard.setPrimaryClip(ClipData.newPlainText("label", text.toString()));
                } catch (Exception e) {
                    LogUtil.logDebug(e.toString());
                }
            }
        });
    }

    /**
     * 长按列表Item[朗读]
     *
     * @param sessionContext 上下文
     */
    private static MenuEntity createReadMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Reads a text message or a promotion card title aloud with the agent's voice.
        return new MenuEntity(MessagePopupMenuType.READ_ALOUD, () -> {

            if (uiMessage != null && (uiMessage.getRawMsg() instanceof TextMessage || uiMessage.isPromotionCard())) {
                // The voice stays null when there is no context or agent info; playText receives
                // null in that case.
                AgentVoice agentVoice = null;
                if (sessionContext != null && sessionContext.getAgentInfo() != null) {
                    agentVoice = sessionContext.getAgentInfo().agentVoice;
                }

                // 朗读前先停止正在播放的音频
                ExoPlayerManager.getInstance().reportAndPause();
                String content = getTTSText(uiMessage);
                // Empty content is reported to monitoring and the action stops without a click
                // report.
                if (TextUtils.isEmpty(content)) {
                    LogUtil.reportRaptor(MessageMenuManager.class, "TTS", "用户触发朗读内容为空");
                    return;
                }
                // The TTS item is keyed by the raw message id together with the text.
                TtsItem item = TtsItem.of(content, uiMessage.getRawMsg().getMsgId());
                TtsPlayManager.getInstance().playText(item, agentVoice);
                LogUtil.reportLoganWithTag("TTS", "MessageMenuManager createReadMenu");
                reportSessionFragmentPopupMenuItemOnClick("朗读", uiMessage, sessionContext);
            }

        });
    }

    /**
     * 长按列表Item[保存图片]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createSaveImageMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Casts the raw message to ImageMessage, so this item must only be attached to image
        // messages, as getImageMsgPopupMenuList does. A null context makes the tap a no-op.
        return new MenuEntity(MessagePopupMenuType.SAVE_IMAGE, () -> {
            if (sessionContext != null) {
                String originUrl = ((ImageMessage) uiMessage.getRawMsg()).getOriginUrl();
                // Saved images use the file name prefix "image".
                toSaveImage(sessionContext.getContext(), originUrl, "image");
                reportSessionFragmentPopupMenuItemOnClick("保存", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[删除]
     *
     * @param uiSession         回话实体
     * @param homeChatListener 主页列表更新监听
     */
    private static MenuEntity createDeleteMenu(UISession uiSession, SessionEventListener homeChatListener) {
        // Does not delete anything itself. It passes the session to the listener's onSessionOpened
        // and reports the click; a null listener only reports.
        return new MenuEntity(MessagePopupMenuType.DELETE, () -> {
            if (uiSession != null) {
                if (homeChatListener != null) {
                    homeChatListener.onSessionOpened(uiSession);
                }
                reportHomeFragmentPopupMenuItemOnClick(MessagePopupMenuType.DELETE.getText(), uiSession.getAgentInfo());
            }
        });
    }

    /**
     * 长按列表Item[记住]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createPINMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // The same 1200 ms value given to MenuEntity is used below as the delay before the pin is
        // sent to the server.
        return new MenuEntity(MessagePopupMenuType.PIN, 1200L,
                R.drawable.pin_menu_gif, "记住了", "#FED59A", () -> {
            // A locked pin makes the tap a no-op: nothing changes locally or remotely, and no
            // report is sent.
            if (MessageActionManager.getInstance().isPinLocked(uiMessage)) {
                // 已被锁定
                return;
            }
            // The local pin flag changes at once, while the text toggle and the server update wait
            // for the delay.
            uiMessage.setPin(true);
            LogUtil.reportLoganWithTag(TAG, "createPINMenu isPin=true");

            // After 1200 ms the message's show-text flag is cleared and updatePin(…, 1) is sent,
            // but only if a context with agent info exists at that point.
            UIHandlerUtils.runOnUiThreadDelayed(() -> {
                if (sessionContext != null) {
                    sessionContext.setMessageShowText(uiMessage.getMsgUuid(), false);
                    if (sessionContext.getAgentInfo() != null) {
                        String agentId = sessionContext.getAgentInfo().agentId;
                        String pubId = sessionContext.getAgentInfo().pubId;
                        MessageActionManager.getInstance().updatePin(agentId, pubId, uiMessage, 1);
                    }
                }
            }, 1200L);

            if (uiMessage.getRawMsg() != null) {
                reportSessionFragmentPopupMenuItemOnClick("记住", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[记住了]
     * 已被记住的消息，点击后取消记住
     */
    private static MenuEntity createPINEDMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Unpinning takes effect immediately, with no delay. It clears the show-text flag and
        // sends updatePin(…, 0).
        return new MenuEntity(MessagePopupMenuType.PINED, "#FED59A", () -> {
            if (MessageActionManager.getInstance().isPinLocked(uiMessage)) {
                // 已被锁定
                return;
            }
            uiMessage.setPin(false);

            if (sessionContext != null) {
                sessionContext.setMessageShowText(uiMessage.getMsgUuid(), false);
                if (sessionContext.getAgentInfo() != null) {
                    String agentId = sessionContext.getAgentInfo().agentId;
                    String pubId = sessionContext.getAgentInfo().pubId;
                    MessageActionManager.getInstance().updatePin(agentId, pubId, uiMessage, 0);
                }
            }

            if (uiMessage.getRawMsg() != null) {
                reportSessionFragmentPopupMenuItemOnClick("记住了", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[重说]
     */
    private static MenuEntity createResetSendMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Asks the server to regenerate the reply to this message, passing along any history
        // stored in the message extension.
        return new MenuEntity(MessagePopupMenuType.RESET_SEND, () -> {
            if (uiMessage == null) {
                return;
            }

            // Logged-out users are sent to login and nothing else happens, not even the click
            // report.
            if (!Passport.isLogin()) {
                Passport.login(sessionContext.getContext(),
                        "c_smartassistant_w5ho3tjk");
                return;
            }

            // Loading appears only when the request is actually sent; both callbacks below hide
            // it.
            if (uiMessage.getRawMsg() != null && sessionContext != null && sessionContext.getAgentInfo() != null) {
                sessionContext.showLoading("重新生成中");
                String agentId = sessionContext.getAgentInfo().agentId;
                // Stays null when the extension is empty, unparseable, lacks the key, or holds an
                // empty array.
                String historyMsgList = null;
                String msgExtension = uiMessage.getExtension();
                if (!TextUtils.isEmpty(msgExtension)) {
                    try {
                        JSONObject extensionJson = new JSONObject(msgExtension);
                        // getString throws when "historyMsgList" is missing; the catch below keeps
                        // historyMsgList null in that case.
                        String tmpHistoryMsgList = extensionJson.getString("historyMsgList");
                        // An empty string or the literal "[]" is treated as no history, so the
                        // request then carries null.
                        if (!TextUtils.isEmpty(tmpHistoryMsgList) && !tmpHistoryMsgList.equals("[]")) {
                            historyMsgList = tmpHistoryMsgList;
                        }
                    } catch (Exception e) {
                        // 解析失败时不带历史消息
                    }
                }
                ChatListService.getInstance().resendMessage(uiMessage.getRawMsg().getMsgId(), agentId,
                        historyMsgList, new ServiceCallback() {

                            @Override
                            public void fail() {
                                // On failure the loading state is cleared and a short retry toast
                                // is shown; on success only the loading state is cleared.
                                sessionContext.hideLoading();
                                ToastHelper.showShort(MainApplication.getContext(), "再试一次吧");
                            }

                            @Override
                            public void success() {
                                sessionContext.hideLoading();
                            }
                        });
            }

            // Reported whenever a raw message exists and the user is logged in, even if the
            // request was skipped for lack of agent info.
            if (uiMessage.getRawMsg() != null) {
                reportSessionFragmentPopupMenuItemOnClick("重说", uiMessage, sessionContext);
            }
        });
    }

    /**
     * 长按列表Item[不喜欢]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createUnLikeMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Always sets "-1" and sends updateLike(…, -1). From a liked state this switches straight
        // to disliked, with no cancel step.
        return new MenuEntity(MessagePopupMenuType.DISLIKE, () -> {
            if (uiMessage != null) {
                uiMessage.setLike("-1");
                MessageActionManager.getInstance().updateLike(uiMessage, -1);
                if (uiMessage.getRawMsg() != null) {
                    reportSessionFragmentPopupMenuItemOnClick("不喜欢", uiMessage, sessionContext);
                }
            }
        });
    }

    /**
     * 长按列表Item[取消不喜欢]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createCancelUnLikeMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Resets the value to "0" and sends updateLike(…, 0), the same neutral value that
        // cancel-like uses.
        return new MenuEntity(MessagePopupMenuType.DISLIKE_SELECTED, () -> {
            if (uiMessage != null) {
                uiMessage.setLike("0");
                MessageActionManager.getInstance().updateLike(uiMessage, 0);
                if (uiMessage.getRawMsg() != null) {
                    reportSessionFragmentPopupMenuItemOnClick("取消不喜欢", uiMessage, sessionContext);
                }
            }
        });
    }

    /**
     * 长按列表Item[语音转文字]
     *
     * @param uiMessage      UIMessage
     * @param sessionContext 上下文
     */
    private static MenuEntity createCoverTextMenu(UIMessage<?> uiMessage, SessionContext sessionContext) {
        // Sets the audio message's show-text flag and tells the context to show text for this
        // message's uuid.
        return new MenuEntity(MessagePopupMenuType.CONVERT_TEXT, () -> {
            if (uiMessage != null) {
                uiMessage.setShowAudioMsgText(true);
                if (sessionContext != null) {
                    sessionContext.setMessageShowText(uiMessage.getMsgUuid(), true);
                }
            }
        });
    }

    /**
     * 判断是否打开调试长按菜单
     *
     * @see #IS_TURN_ON_DEBUG
     */
    private static boolean isTurnOnDebug() {
        // Both conditions are required: the static flag alone has no effect outside the offline
        // environment.
        return IS_TURN_ON_DEBUG && EnvUtils.isOffline();
    }

    /**
     * Renders the image at screen width into an offscreen layout, captures that layout as a bitmap
     * and saves it to the gallery with the given file name prefix. Every outcome ends in a toast,
     * except a null resource, which shows none.
     */
    public static void toSaveImage(Context context, String imageUrl, String fileNamePrefix) {
        // Screenshot detection is suspended while the image is rendered and saved. The Glide
        // ready and failed callbacks lift it again, 1000 ms later, so any new exit path must also
        // reach a postDelayed that re-enables it.
        ScreenShotHelper.getInstance().setEnabled(false);
        // Inflated with no parent and never attached, so the view is measured and laid out by hand
        // below before it can be drawn.
        View view = (LayoutInflater.from(context)
                .inflate(R.layout.layout_save_image, null));
        ImageView imageView = view.findViewById(R.id.save_image);
        Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {
                // A null resource skips rendering and goes straight to re-enabling screenshot
                // detection.
                if (resource != null) {
                    try {

                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        int scaledWidth = ViewUtils.getScreenWidth(context);
                        // Keeps the aspect ratio at screen width. Example: an 800×600 bitmap on a
                        // 1080-pixel-wide screen gives 600 × 1080 / 800 = 810. Multiplying before
                        // dividing avoids losing precision in the integer math.
                        int scaledHeight = height * scaledWidth / width;
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        lp.width = scaledWidth;
                        lp.height = scaledHeight;
                        imageView.setLayoutParams(lp);
                        imageView.setImageBitmap(resource);
                        view.setDrawingCacheEnabled(true);
                        view.buildDrawingCache();
                        // The width is fixed to the screen width and the height is unconstrained,
                        // so the measured height follows the scaled image and the rest of the
                        // layout.
                        view.measure(
                                View.MeasureSpec.makeMeasureSpec(
                                        ViewUtils.getScreenWidth(context),
                                        View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        // Lays the view out at its own offset with the measured size, so that
                        // getDrawingCache has content to capture.
                        view.layout((int) view.getX(), (int) view.getY(),
                                (int) view.getX() + view.getMeasuredWidth(),
                                (int) view.getY() + view.getMeasuredHeight());
                        Bitmap bitmap = view.getDrawingCache();
                        if (bitmap == null) {
                            ToastHelper.show(MainApplication.getContext(), "保存失败啦，请重试",
                                    Toast.LENGTH_SHORT);
                        } else {
                            // Copies the cache at the measured size before destroyDrawingCache
                            // releases the cached bitmap.
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    view.getMeasuredWidth(), view.getMeasuredHeight());
                            view.setDrawingCacheEnabled(false);
                            view.destroyDrawingCache();
                            // An empty result from saveBitmapToGallery means the save failed and
                            // shows the failure toast.
                            String rlt = ScreenshotUtils.saveBitmapToGallery(context,
                                    newBitmap, fileNamePrefix);
                            if (TextUtils.isEmpty(rlt)) {
                                ToastHelper.show(MainApplication.getContext(), "保存失败啦，请重试",
                                        Toast.LENGTH_SHORT);
                            } else {
                                ToastHelper.show(MainApplication.getContext(), "保存成功~",
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including the ArithmeticException from a zero-width
                        // bitmap, shows the same failure toast, and screenshot detection is still
                        // re-enabled below.
                        ToastHelper.show(MainApplication.getContext(), "保存失败啦，请重试",
                                Toast.LENGTH_SHORT);
                    }
                }
                // Detection returns 1000 ms after the save path ends.
                UIHandlerUtils.getMainHandler().postDelayed(() -> {
                    ScreenShotHelper.getInstance().setEnabled(true);
                }, 1000);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load shows the failure toast and re-enables detection after the same
                // 1000 ms delay.
                ToastHelper.show(MainApplication.getContext(), "保存失败啦，请重试",
                        Toast.LENGTH_SHORT);
                UIHandlerUtils.getMainHandler().postDelayed(() -> {
                    ScreenShotHelper.getInstance().setEnabled(true);
                }, 1000);
            }
        });

    }

    /**
     * 长按列表Item[取消置顶]
     *
     * @param uiSession      回话实体
     * @param homeChatListener 主页列表更新监听
     */
    private static MenuEntity createCancelTopMenu(UISession uiSession, SessionEventListener homeChatListener) {
        // Sends the "cancel" pin action for this conversation and passes the updated info to the
        // listener. The session is dereferenced unguarded; getConversationPopupMenuList only
        // builds this item for a non-null session.
        return new MenuEntity(MessagePopupMenuType.TOP_CANCEL, () -> {
            ChatListService.getInstance()
                    .pinConversation("cancel", uiSession.getPubId(), info -> {
                        if (homeChatListener != null) {
                            homeChatListener.onConversationChanged(info);
                        }
                    });

            reportHomeFragmentPopupMenuItemOnClick(MessagePopupMenuType.TOP_CANCEL.getText(), uiSession.getAgentInfo());
        });
    }

}
