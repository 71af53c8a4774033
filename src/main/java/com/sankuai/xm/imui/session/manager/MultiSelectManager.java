/*
 * Static facade over SelectedMessageStore, which holds the selection shared by the chat page and
 * later readers. Each method forwards to exactly one store call and keeps no state of its own.
 */
package com.sankuai.xm.imui.session.manager;

import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

/**
 * 会话页多选的入口, 选中的消息保存在 SelectedMessageStore, 分享页从那里读取
 */
public class MultiSelectManager {

    /**
     * add uses the store's addIfAbsent, so a message already stored is not added twice; addMessage
     * below calls the store's plain add instead.
     */
    public static void add(UIMessage message) {
        SelectedMessageStore.addIfAbsent(message);
    }

    public static void addMessage(UIMessage message) {
        SelectedMessageStore.add(message);
    }

    public static boolean containsMessage(UIMessage message) {
        return SelectedMessageStore.contains(message);
    }

    public static void removeMessage(UIMessage message) {
        SelectedMessageStore.remove(message);
    }

    public static void clear() {
        SelectedMessageStore.clear();
    }

    public static int getSelectedCount() {
        return SelectedMessageStore.size();
    }

    public static List<UIMessage> getSelectedMessages() {
        return SelectedMessageStore.getMessages();
    }

    /**
     * quickSelect in SessionContext stops selecting as soon as this returns true.
     */
    public static boolean isLimitReached() {
        return SelectedMessageStore.isFull();
    }

    public static boolean isSelectionEmpty() {
        return SelectedMessageStore.isEmpty();
    }
}
