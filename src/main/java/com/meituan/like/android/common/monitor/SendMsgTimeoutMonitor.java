/*
 * Measures how long each IM message takes to send. beforeMessageSend stamps the message uuid with
 * the current time, and the success or failure callback consumes that stamp, reporting the elapsed
 * milliseconds or a failure count. A callback for an uuid that was never stamped reports nothing,
 * and each stamp reports at most once. onSessionEnd drops all pending stamps.
 */
package com.meituan.like.android.common.monitor;

import android.text.TextUtils;

import com.meituan.like.android.common.utils.BabelUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class SendMsgTimeoutMonitor {

    private static final String BABEL_KEY_IM_SEND_DURATION = "wow.im.send.duration";

    private static final String BABEL_KEY_IM_SEND_FAILED = "wow.im.send.failed.count";

    private final Map<String, Long> messageSendTimeMap = new HashMap<>();

    /**
     * 消息发送前调用
     */
    public void beforeMessageSend(IMMessage message) {

        if (message == null || TextUtils.isEmpty(message.getMsgUuid())) {
            return;
        }
        // Calling again with the same uuid overwrites the stamp, so the duration is measured from
        // the latest attempt.
        messageSendTimeMap.put(message.getMsgUuid(), System.currentTimeMillis());
    }

    /**
     * 消息发送成功之后调用
     */
    public void onMessageSendSuccess(IMMessage message) {

        if (message == null || TextUtils.isEmpty(message.getMsgUuid())) {
            return;
        }
        String msgUuid = message.getMsgUuid();
        if (!messageSendTimeMap.containsKey(msgUuid)) {
            return;
        }
        Long sendStartTimeMillis = messageSendTimeMap.get(msgUuid);
        if (sendStartTimeMillis == null || sendStartTimeMillis <= 0) {
            return;
        }
        // The entry is removed before reporting, so a duplicate success callback finds nothing.
        // For example, a stamp at 1,000 with success at 1,350 reports 350.
        messageSendTimeMap.remove(msgUuid);
        long sendDuration = System.currentTimeMillis() - sendStartTimeMillis;
        BabelUtil.reportBabelLog(BABEL_KEY_IM_SEND_DURATION, sendDuration, null);
        LogUtil.logDebug("SendMsgTimeoutMonitor 上报消息发送耗时: msgUuid = " + msgUuid + ", 耗时 = " + sendDuration);
    }

    /**
     * 消息发送失败后调用
     */
    public void onMessageSendFailed(IMMessage message) {

        if (message == null || TextUtils.isEmpty(message.getMsgUuid())) {
            return;
        }
        String msgUuid = message.getMsgUuid();
        if (!messageSendTimeMap.containsKey(msgUuid)) {
            return;
        }
        Long sendStartTimeMillis = messageSendTimeMap.get(msgUuid);
        if (sendStartTimeMillis == null || sendStartTimeMillis <= 0) {
            return;
        }
        messageSendTimeMap.remove(msgUuid);
        // A failure counts 1 and records no duration.
        BabelUtil.reportBabelLog(BABEL_KEY_IM_SEND_FAILED, 1, null);
        LogUtil.logDebug("SendMsgTimeoutMonitor 上报消息发送失败: msgUuid = " + msgUuid);
    }

    /**
     * 会话结束调用
     */
    public void onSessionEnd() {

        // Stamps from the ended session are dropped, so late outcomes for those messages report
        // nothing.
        messageSendTimeMap.clear();
    }
}
