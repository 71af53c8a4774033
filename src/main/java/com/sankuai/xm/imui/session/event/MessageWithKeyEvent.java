/*
 * Pairs a UIMessage with a string key; the message is final and marked non-null, while the key
 * stays public and can be reassigned later.
 */
package com.sankuai.xm.imui.session.event;

import androidx.annotation.NonNull;

import com.sankuai.xm.imui.session.entity.UIMessage;

public class MessageWithKeyEvent {
    public final UIMessage message;
    public String key;

    public MessageWithKeyEvent(String key, @NonNull UIMessage message) {
        this.key = key;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public UIMessage getMessage() {
        return message;
    }
}
