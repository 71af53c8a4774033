/*
 * Watches for a bot reply after each user message. onMessageSend arms a 60-second timer, and a
 * non-text message or addition data arriving on the latest text message cancels it.
 * lastSendMsgUuid, lastReceivedMsg and receivePlaceHolderMsg hold the wait, and clearTimer resets
 * all three while cancelling the timer, so every path that ends the wait forgets the message. If
 * the timer fires while a uuid is still set, a timeout counter is reported, and a sampled code log
 * may be written. Each instance tracks one outstanding message at a time.
 */
package com.meituan.like.android.common.monitor;

import android.text.TextUtils;

import com.dianping.codelog.CodeLogger;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.utils.BabelUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.im.manager.tts.TtsMonitor;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 监控Bot的回复是否超时(1分钟内没有返回回复消息会判定为超时)
 * <p>
 * 发送消息后启动计时器(60s)，计时结束前没有收到 Bot 的最终回复则上报超时 <br/>
 * 占位消息的 extension 里带有 {"msgSequenceType":1}，带有 addition 字段的消息表示回复结束 <br/>
 * 收到过占位消息与未收到占位消息的超时分别上报
 */
public class ReceiveMsgTimeoutMonitor {

    private static final String BABEL_KEY_BOT_REPLY_TIMEOUT = "wow.im.botreply.msg.timeout.count";
    private static final String BABEL_KEY_IM_CHANNEL_TIMEOUT = "wow.im.botreply.timeout.count";

    /**
     * Wait in seconds before a missing reply counts as a timeout.
     */
    private static final int TIMEOUT_SECONDS = 60;

    /**
     * Sampling denominator: a code log is written when a random value in [0, 100000) is below the
     * configured sample value, so a value of 500 samples about 0.5% of timeouts.
     */
    private static final int REPORT_CODE_LOG_SAMPLE_MAX = 100000;

    private final Random random = ThreadLocalRandom.current();

    /**
     * A non-null value means a reply is still awaited; the timer callback checks it before
     * reporting.
     */
    private String lastSendMsgUuid;
    private UIMessage<?> lastReceivedMsg;
    private boolean receivePlaceHolderMsg;

    private Subscription timeoutSubscription;

    /**
     * 发送消息时调用
     */
    public void onMessageSend(String msgUuid) {

        // 清除状态
        clearTimer();
        // 保存发送的消息 uuid
        lastSendMsgUuid = msgUuid;
        // 启动计时器
        startTimer();
    }

    /**
     * 收到消息后调用
     */
    public void onMessageReceive(List<UIMessage> msgList) {

        // Only the first message of the batch is inspected.
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        UIMessage uiMessage = msgList.get(0);
        IMMessage rawMsg = msgList.get(0).getRawMsg();
        // A non-text first message ends the wait at once, with no timeout report.
        if (!(rawMsg instanceof TextMessage)) {
            // 收到其他类型消息，清除接收消息的监控
            LogUtil.logDebug("AgentReplyMonitor 收到非文本消息, 结束计时器");
            clearTimer();
        } else {
            // Stored even when the reply is not final, so that notifyAdditionChange can later
            // check its addition data.
            lastReceivedMsg = uiMessage;
            boolean placeHolderMessage = false;
            // msgSequenceType 1 marks a placeholder. A missing key reads as 0, and malformed JSON
            // is swallowed, so the message is treated as not a placeholder.
            try {
                String extension = rawMsg.getExtension();
                if (!TextUtils.isEmpty(extension)) {
                    JSONObject jsonObject = new JSONObject(extension);
                    int sequenceType = jsonObject.optInt("msgSequenceType");
                    placeHolderMessage = sequenceType == 1;
                }
            } catch (Exception e) {
            }
            String additionData = IMUIMsgUtils.getAdditionData(uiMessage);
            // The flag is set once per wait, and only for a placeholder whose addition data is
            // still empty. A text message that already has addition data does not stop the timer
            // here.
            if (!receivePlaceHolderMsg && placeHolderMessage && TextUtils.isEmpty(additionData)) {
                // 收到第一条占位消息
                receivePlaceHolderMsg = true;
                LogUtil.logDebug("AgentReplyMonitor 收到占位消息");
            }
        }
    }

    /**
     * 收到 additionData 信息之后调用
     */
    public void notifyAdditionChange() {

        // Only the most recent text message is checked; non-empty addition data means the reply
        // has finished.
        if (lastReceivedMsg != null && !TextUtils.isEmpty(IMUIMsgUtils.getAdditionData(lastReceivedMsg))) {
            // 收到带有文本的消息
            LogUtil.logDebug("AgentReplyMonitor 收到带有文本的消息, 结束计时器");
            clearTimer();
        }
    }

    /**
     * 会话结束调用
     */
    public void onSessionEnd() {

        // 清除状态
        clearTimer();
    }

    /**
     * 启动计时器: 60秒没有收到Bot的最终回复文本，则上报超时
     */
    private void startTimer() {

        LogUtil.logDebug("AgentReplyMonitor 开启计时器, 监听Bot回复");
        // The timer waits on io and delivers on the main thread; completion and errors are
        // ignored.
        timeoutSubscription = Observable.timer(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(Long time) {

                        // The report must run before the flag is reset, because it picks its
                        // counter key from receivePlaceHolderMsg. The spent subscription stays set
                        // until the next clearTimer releases it.
                        if (lastSendMsgUuid != null) {
                            // 依然没有收到 Bot 的最终回复
                            reportAgentReplyFatalTimeout(lastSendMsgUuid);
                            lastSendMsgUuid = null;
                            lastReceivedMsg = null;
                            // 重置占位消息收到
                            receivePlaceHolderMsg = false;
                        }
                    }
                });
    }

    /**
     * 清除计时器
     */
    private void clearTimer() {

        // State is reset before the cancel, and calling this with no active timer does no harm.
        lastSendMsgUuid = null;
        lastReceivedMsg = null;
        receivePlaceHolderMsg = false;
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
        }
        timeoutSubscription = null;
        LogUtil.logDebug("AgentReplyMonitor 清除计时器");
    }

    /**
     * 上报 Bot 回复超时
     */
    public void reportAgentReplyFatalTimeout(String msgUuid) {

        // The outer catch swallows any exception, so a failed report cannot throw out of the timer
        // callback.
        try {
            // If a placeholder was seen, the bot-reply counter is used; otherwise the IM-channel
            // counter is used. An external caller gets whatever the flag currently holds.
            String replyTimeoutKey =
                    receivePlaceHolderMsg ? BABEL_KEY_BOT_REPLY_TIMEOUT : BABEL_KEY_IM_CHANNEL_TIMEOUT;
            BabelUtil.reportBabelLog(replyTimeoutKey, 1, null);
            long sampleMax = AppConfigManager.getBotReplyFatalTimeoutSampleValue();
            if (this.random.nextInt(REPORT_CODE_LOG_SAMPLE_MAX) < sampleMax) {
                // 上报 code log
                JSONObject data = new JSONObject();
                try {
                    // A null uuid is written as an empty string, and JSON put failures are
                    // dropped.
                    data.put("msgUuid", (msgUuid == null) ? "" : msgUuid);
                    data.put("userId", UserCenter.getInstance().getUserId());
                } catch (JSONException e) {
                }
                String logContent = data.toString();
                // When the report flag is on, the log goes to CodeLogger under the TtsMonitor
                // class; otherwise it is only debug-logged.
                if (LogUtil.ENABLE_RAPTOR_REPORT) {
                    CodeLogger.log(TtsMonitor.class, "BotReplyFatalTimeout", logContent);
                } else {
                    LogUtil.logDebug("BotReplyFatalTimeout: " + logContent);
                }
            }
        } catch (Exception e) {
        }
    }
}
