/*
 * Builds messages that exist only on the client (AI risk tip, agent profile, greeting, hint and
 * loading placeholders) and inserts them into a UI message list. Each message is tagged through
 * its fromName, so the predicates below can pick them out later. addInitMessages drives the setup
 * and relies on fixed slots: the tip goes to index 0, then the profile to index 1, then the
 * greeting to index 2. The calls must run in that order, because each insert needs the slots
 * before it to be filled.
 */
package com.meituan.like.android.im.manager;

import android.text.TextUtils;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 本地消息辅助类
 * <p>
 * 将消息管理相关逻辑统一收口, 避免散落在 SessionPage 中
 */
public final class LocalMessageHelper {

    // ==================== 本地消息类型标识(fromName) ====================

    /**
     * AI风险提示消息标识
     */
    private static final String KEY_LOCAL_SEND_AI_TIP_MSG = "localSendAITipMsg";

    /**
     * 智能体简介消息标识
     */
    private static final String KEY_LOCAL_SEND_AGENT_PROFILE_MSG = "localSendAgentProfileMsg";

    /**
     * 开场白消息标识
     */
    private static final String KEY_LOCAL_SEND_AGENT_GREETING_MSG = "localSendAgentGreetingMsg";

    /**
     * 本地消息初始化数量
     *
     * @return 本地消息数量
     */
    public static int getInitMessageCount(){
        // 2(风险提示+简介) + 1(开场白) = 3
        return 3;
    }

    // ==================== 消息构造 ====================

    /**
     * 添加AI风险提示消息
     * <p>
     * 始终添加到列表首位(position=0)
     */
    public static void addAiTipMessage(SessionId sessionId, List<UIMessage> messageList) {
        EventMessage eventMessage = MessageFactory.createEventMessage("内容由AI生成, 不能保证完全真实");
        eventMessage.setMsgType(12);
        eventMessage.setFromName(KEY_LOCAL_SEND_AI_TIP_MSG);

        // wrapMessage gives the message the session, a sender uid of -1 and a fresh UUID, and
        // passes 3 through as the UIMessage style.
        UIMessage aiTipMsg = wrapMessage(eventMessage, sessionId, 3);
        messageList.add(0, aiTipMsg);
    }

    /**
     * 添加智能体简介消息
     * <p>
     * 始终添加到列表第二位(position=1)
     */
    public static void addProfileMessage(SessionId sessionId, AgentInfo agentInfo, List<UIMessage> messageList) {
        // agentInfo is not null-checked here, unlike in the greeting and hint builders, so callers
        // must pass a non-null agent.
        TextMessage textMessage = MessageFactory.createTextMessage(agentInfo.description, new HashMap<>());
        textMessage.setMsgType(0);
        textMessage.setFromName(KEY_LOCAL_SEND_AGENT_PROFILE_MSG);

        UIMessage profileMsg = wrapMessage(textMessage, sessionId, 1);
        // add(1) needs at least one element already in the list, which holds when addAiTipMessage
        // has run first.
        messageList.add(1, profileMsg); // 始终在第二位
    }

    /**
     * 添加智能体开场白消息
     *
     * @param sessionId   会话Id
     * @param agentInfo   智能体基本信息
     * @param messageList 消息列表
     */
    public static void addGreetingMessage(SessionId sessionId, AgentInfo agentInfo, List<UIMessage> messageList) {
        // Returns without adding anything when there are no greeting words, so callers must check
        // the list size to know whether a greeting was added.
        if (agentInfo == null || TextUtils.isEmpty(agentInfo.greetingWords)) {
            return;
        }


        HashMap<String, Object> map = new HashMap<>();
        TextMessage textMessage = MessageFactory.createTextMessage(agentInfo.greetingWords, map);
        textMessage.setFromName(KEY_LOCAL_SEND_AGENT_GREETING_MSG);

        UIMessage greetingMsg = wrapMessage(textMessage, sessionId, 1);
        // add(2) needs two elements in front of it, normally the tip and the profile, or it throws
        // IndexOutOfBoundsException.
        messageList.add(2, greetingMsg);
    }

    /**
     * 添加提示语占位消息
     *
     * @param sessionId   会话Id
     * @param agentInfo   智能体基本信息
     * @param messageList 消息列表
     * @return true: 已添加, false: 未添加
     */
    public static boolean addHintMessage(SessionId sessionId, AgentInfo agentInfo, List<UIMessage> messageList) {
        // A null agent or an empty hint collection adds nothing and returns false.
        if (agentInfo == null || CollectionUtils.isEmpty(agentInfo.hint)) {
            return false;
        }

        UIMessage uiMessage = new UIMessage<>();
        GeneralMessage msg = new GeneralMessage();
        msg.setType(105);
        msg.setFromPubId(sessionId.getChatId());
        msg.setSessionId(sessionId);
        // 使用当前用户的Uid
        msg.setFromUid(IMUIManager.getInstance().getCurrentUid());
        msg.setMsgUuid(UUID.randomUUID().toString());

        uiMessage.setRawMsg(msg);
        uiMessage.setStreamFinish(true);
        uiMessage.setLocalPlaceholderMsgTag(true);
        uiMessage.setStyle(2);
        // Appended at the end of the list instead of at a fixed slot, so it follows whatever
        // messages are already there.
        messageList.add(uiMessage);
        return true;
    }

    /**
     * 批量初始化本地消息(风险提示, 简介, 开场白)
     *
     * @param sessionId 会话Id
     * @param agentInfo 智能体基本信息
     * @param list      消息列表
     * @param isFirst   是否为首次加载
     * @return 本地消息数量
     */
    public static int addInitMessages(SessionId sessionId, AgentInfo agentInfo, List<UIMessage> list, boolean isFirst, boolean shouldAddGreeting) {
        // A first load only gets the tip and the profile, with no greeting, and reports 2.
        if (isFirst) {
            // 添加风险提示
            addAiTipMessage(sessionId, list);

            // 添加智能体简介
            addProfileMessage(sessionId, agentInfo, list);
            return 2;
        }
        boolean hasGreeting = false;
        // Runs when a cached greeting sits at the head of the list; the nested isGreeting check
        // repeats this test and is always true here.
        if (!list.isEmpty() && IMUIMsgUtils.isGreeting(list.get(0))) {
            if (IMUIMsgUtils.isGreeting(list.get(0))) {
                // A true shouldAddGreeting drops the cached greeting and adds none in its place.
                if (shouldAddGreeting) {
                    list.remove(0);
                } else {
                    UIMessage uiMessage = list.get(0);
                    try {
                        TextMessage textMessage = (TextMessage) uiMessage.getRawMsg();
                        String content = textMessage.getText();
                        // Example: cached text "Hi" and greetingWords "Hello" gives [greet, m1] →
                        // [m1] → [tip, profile, m1] → [tip, profile, greet, m1], which returns 3.
                        // If the texts match, the old greeting stays and ends up at index 2 behind
                        // the tip and profile.
                        if (!agentInfo.greetingWords.equals(content)) {
                            // 开场白内容不一致，删除缓存中的记录
                            list.remove(0);
                            hasGreeting = true;
                        }
                    } catch (Exception exception) {
                        LogUtil.logDebug("addInitMessages exception: " + exception);
                    }
                }
            }
            addAiTipMessage(sessionId, list);
            addProfileMessage(sessionId, agentInfo, list);
            if (hasGreeting) {
                // list 中的原开场白已被移除，需要添加新的开场白
                addGreetingMessage(sessionId, agentInfo, list);
            }
            // The count is of messages added by this call, so a kept cached greeting is not
            // counted.
            return hasGreeting ? 3 : 2;
        }

        // 添加风险提示
        addAiTipMessage(sessionId, list);

        // 添加智能体简介
        addProfileMessage(sessionId, agentInfo, list);

        // In this branch, shouldAddGreeting true skips the greeting entirely.
        if (shouldAddGreeting) {
            return 2;
        }

        // 添加开场白
        int sizeBeforeGreeting = list.size();
        addGreetingMessage(sessionId, agentInfo, list);
        // Comparing the size before and after tells whether addGreetingMessage skipped on empty
        // greeting words, which decides between 3 and 2.
        return list.size() > sizeBeforeGreeting ? 3 : 2;
    }

    // ==================== 消息判断 ====================

    /**
     * 判断是否为AI风险提示消息
     */
    public static boolean isAiTipMessage(UIMessage uiMessage) {
        if (uiMessage == null || uiMessage.getRawMsg() == null) {
            return false;
        }
        // Only the tip counts here; to match the profile as well, use isLocalSystemMessage.
        return KEY_LOCAL_SEND_AI_TIP_MSG.equals(uiMessage.getRawMsg().getFromName());
    }

    /**
     * 判断是否为本地系统消息(AI风险提示 或 智能体简介)
     */
    public static boolean isLocalSystemMessage(IMMessage imMessage) {
        if (imMessage == null) {
            return false;
        }
        String fromName = imMessage.getFromName();
        // The greeting is left out on purpose; it has its own check in isGreetingMessage.
        return KEY_LOCAL_SEND_AI_TIP_MSG.equals(fromName)
                || KEY_LOCAL_SEND_AGENT_PROFILE_MSG.equals(fromName);
    }

    /**
     * 判断是否为开场白消息
     */
    public static boolean isGreetingMessage(IMMessage imMessage) {
        if (imMessage == null) {
            return false;
        }
        return KEY_LOCAL_SEND_AGENT_GREETING_MSG.equals(imMessage.getFromName());
    }

    /**
     * 构建占位消息
     *
     * @param extension 占位文案
     * @param isSelf    是否为当前用户
     * @return 占位消息
     */
    public static UIMessage<GeneralMessage> createPlaceholderMessage(String extension, boolean isSelf) {
        UIMessage<GeneralMessage> uiMessage = new UIMessage<>();
        GeneralMessage msg = new GeneralMessage();
        // Unlike wrapped messages, no session, sender or UUID is set; the placeholder text travels
        // in the extension.
        msg.setType(99);
        uiMessage.setRawMsg(msg);
        msg.setExtension(extension);
        uiMessage.setStreamFinish(true);
        uiMessage.setLocalPlaceholderMsgTag(true);
        // Style 2 is used for the current user's side and 1 for the other side; the image-loading
        // placeholder below uses 1.
        uiMessage.setStyle(isSelf ? 2 : 1);
        return uiMessage;
    }

    /**
     * 构建一个用于图片生成中的占位消息
     */
    public static UIMessage<GeneralMessage> createImageLoadingMessage() {
        return createPlaceholderMessage("正在生成图片", false);
    }

    /**
     * 包装消息
     */
    public static UIMessage wrapMessage(IMMessage imMessage, SessionId sessionId, int viewType) {
        UIMessage<IMMessage> uiMessage = new UIMessage<>();
        imMessage.setFromPubId(sessionId.getChatId());
        imMessage.setSessionId(sessionId);
        // Every wrapped local message gets -1 as its sender uid, and the call mutates the
        // IMMessage passed in.
        imMessage.setFromUid(-1L);
        // A random UUID makes every call's message distinct, even when the same content is added
        // again.
        imMessage.setMsgUuid(UUID.randomUUID().toString());
        uiMessage.setRawMsg(imMessage);
        uiMessage.setStreamFinish(true);
        uiMessage.setStyle(viewType);
        return uiMessage;
    }
}
