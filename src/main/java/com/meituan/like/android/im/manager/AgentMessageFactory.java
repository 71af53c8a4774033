/*
 * Builds the local chat entries an agent session shows without a server message: an empty type-200
 * placeholder, the profile description, the greeting, and hint or status placeholders. It also
 * recognizes these entries later. Most builders go through wrapUIMessage, which stamps the
 * session, uses the chat id as sender pub id, sets uid -1 and assigns a random UUID. The insert
 * helpers place entries at fixed indices at the head of the list. The predicates find them again
 * by the fromName strings or GeneralMessage types set here, and isExcludedMessage combines those
 * checks.
 */
package com.meituan.like.android.im.manager;

import android.text.TextUtils;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class AgentMessageFactory {

    /**
     * Matches the type-200 placeholder that addProfileAndGreetingMessages puts at index 0.
     */
    public static boolean isEmptyGeneralMessage(UIMessage msg) {
        return msg != null && msg.getRawMsg() != null && msg.getRawMsg() instanceof GeneralMessage
                && ((GeneralMessage) msg.getRawMsg()).getType() == 200;
    }

    public static boolean isProfileMessage(UIMessage msg) {
        if (msg == null || msg.getRawMsg() == null) {
            return false;
        }
        // Matches the fromName that addProfileMessage and addProfileAndGreetingMessages assign.
        return "localSendAgentProfileMsg".equals(msg.getRawMsg().getFromName());
    }

    public static void addGreetingMessage(SessionId sessionId,
                                          AgentInfo agentInfo,
                                          List<UIMessage> initMessages) {
        // With no greeting words nothing is inserted, so the list keeps its size.
        if (agentInfo == null || TextUtils.isEmpty(agentInfo.greetingWords)) {
            return;
        }
        HashMap<String, Object> extension = new HashMap<>();

        TextMessage greetingMessage = MessageFactory.createTextMessage(agentInfo.greetingWords, extension);
        greetingMessage.setFromName("localSendAgentGreetingMsg");

        // Index 1 puts the greeting directly after the profile at index 0. The list must already
        // hold at least one entry; addInitMessages ensures this by adding the profile first.
        initMessages.add(1, wrapUIMessage(greetingMessage, sessionId, 1));
    }

    public static boolean addHintMessage(SessionId sessionId,
                                         AgentInfo agentInfo,
                                         List<UIMessage> initMessages) {
        // Only the presence of hints matters; their contents are not copied into the placeholder.
        if (agentInfo == null || com.sankuai.common.utils.CollectionUtils.isEmpty(agentInfo.hint)) {
            return false;
        }

        UIMessage switchEntranceMessage = new UIMessage<>();

        GeneralMessage statusMessage = new GeneralMessage();
        statusMessage.setType(105);
        statusMessage.setFromPubId(sessionId.getChatId());
        statusMessage.setSessionId(sessionId);
        // Unlike wrapUIMessage, which uses uid -1, this message carries the current user's uid.
        statusMessage.setFromUid(IMUIManager.getInstance().getCurrentUid());
        statusMessage.setMsgUuid(UUID.randomUUID().toString());
        switchEntranceMessage.setRawMsg(statusMessage);
        switchEntranceMessage.setStreamFinish(true);
        switchEntranceMessage.setLocalPlaceholderMsgTag(true);
        // Style 2 is the same value createStatusMessage uses for system entries.
        switchEntranceMessage.setStyle(2);

        initMessages.add(switchEntranceMessage);
        return true;
    }

    public static void addProfileMessage(SessionId sessionId,
                                         AgentInfo agentInfo,
                                         List<UIMessage> initMessages) {
        HashMap<String, Object> extension = new HashMap<>();
        // agentInfo is dereferenced without a check, so callers must pass a non-null agent.
        TextMessage profileMessage = MessageFactory.createTextMessage(agentInfo.description, extension);

        profileMessage.setMsgType(0);
        profileMessage.setFromName("localSendAgentProfileMsg");

        initMessages.add(0, wrapUIMessage(profileMessage, sessionId, 1));
    }

    public static int addProfileAndGreetingMessages(SessionId sessionId,
                                                    AgentInfo agentInfo,
                                                    List<UIMessage> initMessages) {
        // Resulting head of the list: [type-200 placeholder with style 3, profile, greeting,
        // earlier entries...], all marked as banban messages.
        initMessages.add(0,
                createBanbanMessage(
                        MessageFactory.createGeneralMessage("".getBytes(), 200, ""),
                        sessionId,
                        3));

        TextMessage profileMessage = MessageFactory.createTextMessage(agentInfo.description, new HashMap<>());
        profileMessage.setMsgType(0);
        profileMessage.setFromName("localSendAgentProfileMsg");
        initMessages.add(1,
                createBanbanMessage(
                        profileMessage,
                        sessionId,
                        1));

        // Unlike addGreetingMessage, this does not skip empty greeting words.
        TextMessage greetingMessage = MessageFactory.createTextMessage(agentInfo.greetingWords, new HashMap<>());
        greetingMessage.setFromName("localSendAgentGreetingMsg");
        initMessages.add(2,
                createBanbanMessage(
                        greetingMessage,
                        sessionId,
                        1));

        // Matches the three inserts above.
        return getInitMessageCount();
    }

    // Returns the number of messages added to initMessages
    public static int addInitMessages(SessionId sessionId,
                                      AgentInfo agentInfo,
                                      List<UIMessage> initMessages,
                                      boolean onlyAddPortrait,
                                      boolean isHideGreeting) {
        // Only the profile is prepended; any existing greeting at the head is left in place.
        if (onlyAddPortrait) {
            addProfileMessage(sessionId, agentInfo, initMessages);
            return 1;
        }

        boolean isGreetingChange = false;

        boolean hasGreeting = false;
        int hideGreetingCount = 1;
        // Only the head of the list is checked for an existing greeting.
        if (!initMessages.isEmpty() && IMUIMsgUtils.isGreeting(initMessages.get(0))) {
            hasGreeting = true;
            if (IMUIMsgUtils.isGreeting(initMessages.get(0))) {
                if (isHideGreeting) {
                    initMessages.remove(0);
                } else {
                    UIMessage message = initMessages.get(0);
                    try {
                        // If the head is not a TextMessage, or greetingWords is null, the
                        // exception is caught and logged; the old greeting then stays and
                        // isGreetingChange stays false.
                        String current = ((TextMessage) message.getRawMsg()).getText();
                        if (!agentInfo.greetingWords.equals(current)) {
                            isGreetingChange = true;
                            initMessages.remove(0);
                        }
                    } catch (Exception e) {
                        LogUtil.logDebug("addInitMessages exception: " + e);
                    }
                }
            }
        }
        // The profile always ends up at index 0, pushing any kept greeting to index 1.
        addProfileMessage(sessionId, agentInfo, initMessages);
        // Example: the list holds greeting "hi", greetingWords is "hello", and greetings are not
        // hidden. "hi" is removed, the profile is added to give [profile], then "hello" goes to
        // index 1 and the method returns 2. With the same text the list becomes [profile, "hi"]
        // and the method returns 1. When hidden, the result is [profile] and the method returns 1.
        if (!hasGreeting || isGreetingChange) {
            if (!isHideGreeting) {
                int sizeBeforeGreeting = initMessages.size();
                addGreetingMessage(sessionId, agentInfo, initMessages);
                // Measured as a size difference, so nothing is counted when addGreetingMessage
                // skips empty greeting words.
                hideGreetingCount += initMessages.size() - sizeBeforeGreeting;
            }
        }
        return hideGreetingCount;
    }

    /**
     * The text travels in the extension of a type-99 message. No session, sender or UUID is set,
     * unlike wrapUIMessage.
     */
    public static UIMessage<GeneralMessage> createStatusMessage(String text, boolean isSystem) {
        UIMessage<GeneralMessage> msg = new UIMessage<>();

        GeneralMessage statusMessage = new GeneralMessage();
        statusMessage.setType(99);
        msg.setRawMsg(statusMessage);

        statusMessage.setExtension(text);
        msg.setStreamFinish(true);
        msg.setLocalPlaceholderMsgTag(true);
        // System entries get style 2 and all others style 1.
        msg.setStyle(isSystem ? 2 : 1);
        return msg;

    }

    public static UIMessage<GeneralMessage> createGeneratingImageMessage() {
        return createStatusMessage("正在生成图片", false);
    }

    public static boolean isAgentTipMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        String name = message.getFromName();
        // Profile entries count as tips as well, so isExcludedMessage covers them through this
        // check.
        return "localSendAITipMsg".equals(name)
                || "localSendAgentProfileMsg".equals(name);
    }

    public static UIMessage createBanbanMessage(IMMessage rawMessage,
                                                SessionId sessionId,
                                                int style) {
        UIMessage uiMessage = wrapUIMessage(rawMessage, sessionId, style);
        uiMessage.setBanbanMsg(true);
        return uiMessage;
    }

    public static UIMessage wrapUIMessage(IMMessage rawMessage,
                                          SessionId sessionId,
                                          int style) {
        UIMessage uiMessage = new UIMessage();
        // Every wrapped message gets sender uid -1 and a fresh random UUID, so two wraps never
        // share an id.
        rawMessage.setFromPubId(sessionId.getChatId());
        rawMessage.setSessionId(sessionId);
        rawMessage.setFromUid(-1);
        rawMessage.setMsgUuid(UUID.randomUUID().toString());
        uiMessage.setRawMsg(rawMessage);
        uiMessage.setStreamFinish(true);
        uiMessage.setStyle(style);
        return uiMessage;
    }

    public static int getInitMessageCount() {
        // Equals the number of entries inserted by addProfileAndGreetingMessages.
        return 3;
    }

    public static boolean isGreetingMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        return "localSendAgentGreetingMsg".equals(message.getFromName());
    }

    /**
     * The local placeholders built here (profile, tip, greeting, and the status, hint and empty
     * type 200 messages): they stand for no server message, so history paging never reads them.
     */
    public static boolean isExcludedMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        if (message instanceof GeneralMessage) {
            int type = ((GeneralMessage) message).getType();
            // 99 is the status type, 105 the hint placeholder and 200 the empty placeholder, all
            // built in this class.
            if (type == 99 || type == 105 || type == 200) {
                return true;
            }
        }
        return isAgentTipMessage(message) || isGreetingMessage(message);
    }

}
