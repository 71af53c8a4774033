/*
 * Lists where a user message came from, and each constant carries an integer code from 0 to 8.
 */
package com.sankuai.xm.imui.common.entity;

/**
 * 用户消息来源
 */
public enum UserMessageSource {
    /**
     * 默认
     */
    DEFAULT(0),
    /**
     * 语音识别
     */
    VOICE_INPUT(1),
    /**
     * 文字输入
     */
    TEXT_INPUT(2),
    /**
     * 语音通话
     */
    VOICE_CALL_INPUT(3),
    /**
     * 智能接入卡片按钮
     */
    AFFLATUS_OPTION(4),
    /**
     * 用户重试
     */
    USER_RETRY(5),
    /**
     * 交互卡片卡片选项
     */
    INTERACT_SELECTION_ITEM(6),
    // 请勿对外使用该类型
    HINT_ITEM(7),
    /**
     * 图文输入
     */
    IMAGE_TEXT_INPUT(8);

    private UserMessageSource(int code) {
        this.code = code;
    }

    /**
     * Each constant has a distinct code that is set only in the constructor, so getCode returns a
     * fixed number per source.
     */
    private final int code;

    public int getCode() {
        return code;
    }
}
