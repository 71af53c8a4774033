/*
 * Measures how long one voice reply takes, from the user's request to the bot's reply, to the
 * start of synthesis and to the first audio, and counts playback stalls, then reports these as
 * metrics. start() opens a round by stamping requestTime, and the other hooks each record their
 * own timestamp only once the earlier stages are set and their own is still zero. reportFreeze()
 * closes the round, and reset() makes every later hook do nothing until the next start(). All
 * state sits on one shared instance, and every method that reads or writes a timestamp is
 * synchronized.
 */
package com.meituan.like.android.im.manager.tts;

import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.utils.BabelUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首字播放耗时监控
 */

public class TtsMonitor {

    /**
     * Wall-clock milliseconds from System.currentTimeMillis; 0 means the stage has not happened
     * yet in the current round, and every guard in this class tests for that.
     */
    public long requestTime;
    public long botReplyTime;
    /**
     * Incremented only after the first audio has played, so stalls before first play are not
     * counted.
     */
    public int freezeCount;
    public long botReplyFinishTime;
    public long playStartTime;
    public long firstPlayTime;
    /**
     * Delays at or above this many milliseconds are dropped as invalid; start() reloads it from
     * remote config on each round.
     */
    public long maxValidTimeCost = 600_000L;//耗时超过10分钟不作统计

    /**
     * Holder idiom: the instance is created when the holder class is first loaded by
     * getInstance().
     */
    public static class SingletonHolder {
        public static final TtsMonitor instance = new TtsMonitor();
        public static TtsMonitor getInstance() {
            return instance;
        }
    }

    public static TtsMonitor getInstance() {
        return SingletonHolder.getInstance();
    }

    private TtsMonitor() {}


    /**
     * Set by start() and cleared by reset(); each hook checks it first, so events outside a round
     * are ignored.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final Random random = ThreadLocalRandom.current();

    /**
     * Only the first reply of a round is stamped because botReplyTime must still be 0; for
     * example, request at 1000 and reply at 4500 gives 3500 ms, which is reported and also passes
     * the over-3-second sampling check.
     */
    public synchronized void onBotReply(UIMessage<TextMessage> message) {
        //记录机器人响应时间
        if (started.get() && requestTime > 0 && botReplyTime == 0) {
            botReplyTime = System.currentTimeMillis();
            long botReplyDelay = botReplyTime - requestTime;
            if (isWithinThreshold(botReplyDelay)) {
                reportDelay("wow.tts.playdelay.botreply", (int) botReplyDelay);
                reportBotReplyTimeout(message, botReplyDelay);
            }
        }
    }


    /**
     * TtsPlayManager.playNext calls this before every segment, but the playStartTime == 0 guard
     * keeps only the first segment's start.
     */
    public synchronized void onPlayStart() {
        //记录播放开始时间
        if (started.get() && requestTime > 0 && playStartTime == 0) {
            playStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Needs botReplyTime to be set already; a finish event with no recorded first reply is
     * ignored.
     */
    public synchronized void onBotReplyFinish() {
        //记录机器人完整响应时间
        if (started.get() && requestTime > 0 && botReplyTime > 0 && botReplyFinishTime == 0) {
            botReplyFinishTime = System.currentTimeMillis();
            long botReplyFinishDelay = botReplyFinishTime - requestTime;
            if (isWithinThreshold(botReplyFinishDelay)) {
                reportDelay("wow.tts.playdelay.botreplyfinish", (int) botReplyFinishDelay);
            }
        }
    }

    /**
     * Requires firstPlayTime, so it only counts stalls during a round that has already reached
     * first audio.
     */
    public synchronized void onFreeze() {
        //播放期间发生卡顿
        if (started.get() && requestTime > 0 && botReplyTime > 0 && playStartTime > 0 && firstPlayTime > 0) {
            freezeCount ++;
        }
    }


    /**
     * Stamps first audio once and derives three spans: from synthesis start, from bot reply and
     * from the user's request. For example, request 0, reply 2000, play start 2100 and first audio
     * 2600 give 500, 600 and 2600 ms.
     */
    public synchronized void reportFirstPlayDelay() {
        //用户发消息，到首次播放
        if (started.get() && requestTime > 0 && botReplyTime > 0 && playStartTime > 0 && firstPlayTime == 0) {
            firstPlayTime = System.currentTimeMillis();
            //计算首次播放耗时和消息接收后首次播放耗时
            long synthesisPlayDelay = firstPlayTime - playStartTime;
            boolean withinThresholdSynthesis = isWithinThreshold(synthesisPlayDelay);
            long msgReceivePlayDelay = firstPlayTime - botReplyTime;
            boolean withinThresholdMsgReceive = isWithinThreshold(msgReceivePlayDelay);
            long userSendMsgPlayDelay = firstPlayTime - requestTime;
            boolean withinThresholdUserSend = isWithinThreshold(userSendMsgPlayDelay);
            // All three spans must be under the threshold, otherwise none are reported and a
            // single log line carries all three values.
            if (withinThresholdSynthesis && withinThresholdMsgReceive && withinThresholdUserSend) {
                reportDelay("wow.tts.playdelay.startsynthesis", (int) synthesisPlayDelay);
                reportDelay("wow.tts.playdelay.receivemsg", (int) msgReceivePlayDelay);
                reportDelay("wow.tts.playdelay.sendmsg", (int) userSendMsgPlayDelay);
            } else {
                LogUtil.reportRaptor(TtsMonitor.class, "TtsMonitor",
                        "上报首字播放耗时异常, synthesisPlayDelay = " + synthesisPlayDelay + ", msgReceivePlayDelay = " + msgReceivePlayDelay + ", userSendMsgPlayDelay = " + userSendMsgPlayDelay);
            }
        }
    }

    /**
     * The ratio metric is 1 or 0 for each round, so its average gives the share of rounds that
     * stalled; the count is sent only when it is non-zero. reset() then ends the round.
     */
    public synchronized void reportFreeze() {
        //流程走完,进行统计上报
        if (started.get() && requestTime > 0 && botReplyTime > 0 && playStartTime > 0 && firstPlayTime > 0) {
            reportDelay("wow.tts.playfreeze.ratio", freezeCount > 0 ? 1 : 0);
            if (freezeCount > 0) {
                reportDelay("wow.tts.playfreeze.count", freezeCount);
                reportFreezeCount(freezeCount);
            }
            reset();
        }
    }

    /**
     * When voice playback is off it returns before reset(), so the fields keep whatever the
     * previous round left.
     */
    public synchronized void start() {
        //如果不允许播放语音,则不进行耗时统计
        if (!VoicePlayManager.getInstance().isPlayEnabled()) {
            return;
        }
        maxValidTimeCost = AppConfigManager.getTtsMonitorMaxValidTimeCost();
        // A round still open is flushed first; reportFreeze() only reports if first audio was
        // reached, and reset() below clears the rest anyway.
        if (started.get()) {
            reportFreeze();
        }
        reset();
        started.set(true);
        requestTime = System.currentTimeMillis();
    }

    /**
     * Each metric carries the audio player's minimum buffer size as extra info.
     */
    public final void reportDelay(String key, int count) {
        Map<String, Object> additionInfo = new HashMap<>(2);
        additionInfo.put("minBufferSize", AudioPlayer.getMinBufferSize());
        BabelUtil.reportBabelLog(key, count, additionInfo);
    }

    public final void reportBotReplyTimeout(UIMessage<TextMessage> message, long botReplyDelay) {
        // Only replies slower than 3 seconds are sampled. The sample value is compared against a
        // draw from 0 to 99999, so a value of 5000 logs about 5 percent of them; a null message
        // logs an empty uuid and id 0.
        if (botReplyDelay > 3_000L) {
            //上报频率
            long timeoutReportSampleValue = AppConfigManager.getBotReplyTimeoutSampleValue();
            int nextInt = random.nextInt(100_000);
            if (nextInt < timeoutReportSampleValue) {
                try {
                    String msgUuid = "";
                    long msgID = 0;
                    if (message != null) {
                        msgUuid = message.getMsgUuid();
                        msgID = message.getMsgID();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("msgUuid", msgUuid);
                        jsonObject.put("msgId", msgID);
                        jsonObject.put("botReplyDelay", botReplyDelay);
                        jsonObject.put("userId", UserCenter.getInstance().getUserId());
                    } catch (JSONException e) {
                        //do nothing.
                    }
                    if (LogUtil.ENABLE_RAPTOR_REPORT) {
                        com.dianping.codelog.CodeLogger.report(TtsMonitor.class, "BotReplyTimeout", jsonObject.toString());
                    } else {
                        LogUtil.logDebug("BotReplyTimeout: " + jsonObject);
                    }
                } catch (Exception e) {
                    //do nothing.
                }

            }
        }
    }

    /**
     * The comparison is strict: with the default of 600000, a delay of exactly 600000 ms is
     * rejected.
     */
    public final boolean isWithinThreshold(long timeCost) {
        return timeCost < maxValidTimeCost;
    }


    /**
     * Uses the same 0–99999 sampling scheme as reportBotReplyTimeout, with its own configured
     * rate.
     */
    public final void reportFreezeCount(int freezeCount) {
        try {
            long freezeReportSampleValue = AppConfigManager.getTtsFreezeReportSampleValue();
            int nextInt = random.nextInt(100_000);
            if (nextInt < freezeReportSampleValue) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("playFreezeCounts", freezeCount);
                    jsonObject.put("userId", UserCenter.getInstance().getUserId());
                } catch (JSONException e) {
                    //do nothing.
                }
                if (LogUtil.ENABLE_RAPTOR_REPORT) {
                    com.dianping.codelog.CodeLogger.report(TtsMonitor.class, "TtsPlayFreeze", jsonObject.toString());
                } else {
                    LogUtil.logDebug("TtsPlayFreeze: " + jsonObject);
                }
            }
        } catch (Exception e) {
            //do nothing.
        }
    }

    /**
     * Clearing started is what disables every hook until the next start().
     */
    public void reset() {
        requestTime = 0;
        botReplyTime = 0;
        botReplyFinishTime = 0;
        playStartTime = 0;
        firstPlayTime = 0;
        freezeCount = 0;
        started.set(false);
    }
}
