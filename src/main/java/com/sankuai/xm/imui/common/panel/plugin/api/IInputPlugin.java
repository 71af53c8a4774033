package com.sankuai.xm.imui.common.panel.plugin.api;

import android.widget.EditText;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.entity.AtInfo;

/**
 * 输入面板消息发送扩展
 */
public interface IInputPlugin extends IBasePlugin {
    /** @符号标记,用于匹配输出文案 */
    char AT_START_TOKEN = '@';
    /** @结束符（空格），表示@输入结束 */
    char AT_END_TOKEN = ' ';

    /* - @数据 - */
    String AT_KEY_UID = "uid";
    String AT_KEY_GID = "gid";
    String AT_KEY_NAME = "name";

    /* - @事件 - */
    /** 事件类型:消息输入框空 */
    int EVENT_EDITOR_EMPTY = 1;
    /** 事件类型:消息输入框非空 */
    int EVENT_EDITOR_NOT_EMPTY = 2;
    /** 事件类型:At类型 */
    int EVENT_AT = 3;

    /**
     * 获取EditText控件
     *
     * @return EditText控件
     */
    EditText getEditText();

    /**
     * 插入@自定义
     *
     * @param atInfo      @信息
     * @param isFromPanel 是否从扩展面板触发插入 true: 从扩展面板触发 false: 文本输入触发
     */
    void insertAtInfo(AtInfo atInfo, boolean isFromPanel);

    TextMessage obtainTextMessage();
}
