/*
 * Exposes MentionProcessor's mention building under @-specific names; setWidth writes the
 * inherited maxWidth field directly.
 */
package com.sankuai.xm.imui.common.processors;

/**
 * 输入框中的 @ 处理器
 */
public class AtProcessor extends MentionProcessor {

    /**
     * @param width @ 名称可显示的最大宽度
     */
    public void setWidth(int width) {
        maxWidth = width;
    }

    public CharSequence buildUserAt(String name, long uid) {
        return mention(name, uid);
    }

    public CharSequence buildGroupAt(String name, long[] members) {
        return mentionUsers(name, members);
    }
}
