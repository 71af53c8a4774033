package com.sankuai.xm.imui.session.listener;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MessageSendInfo;

/**
 * 消息发送状态监听器
 */
public interface IMsgSendStateListener {
    /**
     * 准备发送
     */
    boolean onPrepare(IMMessage message);

    /**
     * 消息发送状态变更
     *
     * @param message 消息
     * @param state   消息状态
     */
    void onStatusChanged(IMMessage message, int state);

    /**
     * 消息发送成功
     *
     * @param message 消息
     */
    void onSuccess(IMMessage message);

    /**
     * 消息上传的进度
     *
     * @param info     进度消息
     * @param position 进度大小
     * @param total    总量
     */
    void onProgress(MessageSendInfo info, double position, double total);

    /**
     * 消息发送失败
     *
     * @param message 消息
     * @param code    错误码
     */
    void onFailure(IMMessage message, int code);
}
