/*
 * Tracks online speech-synthesis sessions from start to end and reports their timing.
 * onSynthesisStart puts a SynthesisReportData for the session id into a concurrent map.
 * onReceiveSynthesisData adds byte counts to that entry. onSynthesisSucceed or onSynthesisFailed
 * stamps the end, reports and removes the entry. Calls for an id that was never started or has
 * already ended do nothing, and an empty id is only logged.
 */
package com.meituan.like.android.common.monitor;

import android.text.TextUtils;

import com.meituan.like.android.common.monitor.model.SynthesisReportData;
import com.meituan.like.android.common.utils.BabelUtil;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在线合成耗时监测
 */
public class TtsSynthesisMonitor {
    private static final String TAG = "TtsSynthesisMonitor ";
    private static final String BABEL_KEY_SYNTHESIS_SUCCESS_RATIO = "wow.tts.synthesis.successratio";
    private static final String BABEL_KEY_SYNTHESIS_DURATION = "wow.tts.synthesis.duration";
    private static final String BABEL_KEY_SYNTHESIS_AUDIO_DURATION = "wow.tts.synthesis.audioduration";
    private static final String BABEL_KEY_SYNTHESIS_RTF = "wow.tts.synthesis.rtf";
    /**
     * Holds one entry per open session. Entries are added only by onSynthesisStart and removed
     * when the session ends.
     */
    private final Map<String, SynthesisReportData> synthesisReportDataMap = new ConcurrentHashMap<>();

    public static TtsSynthesisMonitor getInstance() {
        return TtsSynthesisMonitor.SingletonHolder.INSTANCE;
    }

    /**
     * 在线合成开始
     *
     * @param sessionId 合成session id
     * @param startTime 合成开始时间
     */
    public void onSynthesisStart(String sessionId, long startTime) {
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.reportLoganWithTag("WowTts", TAG + "onSynthesisStart失败, sessionId为空");
            return;
        }
        // A repeated start for the same id replaces any unfinished entry, so the earlier bytes and
        // start time are dropped without a report.
        synthesisReportDataMap.remove(sessionId);
        SynthesisReportData data = new SynthesisReportData(sessionId, startTime);
        synthesisReportDataMap.put(sessionId, data);
    }

    /**
     * 在线合成数据收到
     *
     * @param sessionId  合成session id
     * @param dataLength 数据长度
     */
    public void onReceiveSynthesisData(String sessionId, long dataLength) {
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.reportLoganWithTag("WowTts", TAG + "onReceiveSynthesisData失败, sessionId为空");
            return;
        }
        final SynthesisReportData data = synthesisReportDataMap.get(sessionId);
        // A null entry means no start was seen or the session was already reported, so the byte
        // count is discarded.
        if (data == null) {
            return;
        }
        data.onReceiveSynthesisData(dataLength);
    }

    /**
     * 在线合成成功
     *
     * @param sessionId 合成session id
     */
    public void onSynthesisSucceed(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.reportLoganWithTag("WowTts", TAG + "onSynthesisEnd失败, sessionId为空");
            return;
        }
        final SynthesisReportData data = synthesisReportDataMap.get(sessionId);
        if (data == null) {
            return;
        }
        // The end must be stamped before report reads getEndTime, otherwise endTime stays 0 and
        // the consumed time comes out negative. The entry is removed afterwards so repeated end
        // calls become no-ops.
        data.onSynthesisEnd(true);
        report(data, 0, null);
        synthesisReportDataMap.remove(sessionId);
    }

    /**
     * 在线合成失败
     *
     * @param sessionId 合成session id
     */
    public void onSynthesisFailed(String sessionId, int errorCode, String errorMsg) {
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.reportLoganWithTag("WowTts", TAG + "onSynthesisEnd失败, sessionId为空");
            return;
        }
        final SynthesisReportData data = synthesisReportDataMap.get(sessionId);
        if (data == null) {
            return;
        }
        // Same order as the success path, but with succeed set to false so report takes the
        // failure branch and attaches the error details.
        data.onSynthesisEnd(false);
        report(data, errorCode, errorMsg);
        synthesisReportDataMap.remove(sessionId);
    }

    /**
     * Consumed time is end minus start in ms, and audio duration is the byte count divided by 48.
     * For example, 1200 ms and 96000 bytes give an audio duration of 2000.0 and an rtf of 0.6.
     * Success sends four Babel metrics, with 1 for the success ratio. Failure sends only the
     * ratio, as 0, with the error code and message as extras.
     */
    private void report(SynthesisReportData data, int errorCode, String errorMsg) {
        if (data == null) {
            return;
        }
        try {
            final long consumedTimeMs = data.getEndTime() - data.getStartTime();
            // 音频时长：数据长度 / 48
            final double audioDuration = data.getDataLength() / 48D;
            double rtf;
            // A session that ends before any data arrives has an audio duration of 0, so rtf is
            // forced to 0 instead of becoming Infinity or NaN.
            if (audioDuration == 0) { // 分母不能为0
                rtf = 0;
            } else {
                rtf = consumedTimeMs / audioDuration;
            }
            if (data.isSucceed()) {
                LogUtil.reportLoganWithTag("WowTts", TAG +
                        "在线合成成功" +
                        ": 耗时 = " + consumedTimeMs +
                        ", 音频时长 = " + audioDuration +
                        ", rtf = " + rtf +
                        ", sessionId = " + data.getSessionId()
                );
                BabelUtil.reportBabelLog(BABEL_KEY_SYNTHESIS_SUCCESS_RATIO, 1L, null);
                BabelUtil.reportBabelLog(BABEL_KEY_SYNTHESIS_DURATION, consumedTimeMs, null);
                BabelUtil.reportBabelLog(BABEL_KEY_SYNTHESIS_AUDIO_DURATION, audioDuration, null);
                BabelUtil.reportBabelLog(BABEL_KEY_SYNTHESIS_RTF, rtf, null);
            } else {
                LogUtil.reportLoganWithTag("WowTts", TAG +
                        "在线合成失败" +
                        ": 耗时 = " + consumedTimeMs +
                        ", 音频时长 = " + audioDuration +
                        ", rtf = " + rtf +
                        ", errorCode = " + errorCode +
                        ", errorMsg = " + errorMsg +
                        ", sessionId = " + data.getSessionId()
                );
                final Map<String, Object> extra = new HashMap<>(2);
                extra.put("errorCode", errorCode);
                extra.put("errorMsg", errorMsg);
                BabelUtil.reportBabelLog(BABEL_KEY_SYNTHESIS_SUCCESS_RATIO, 0L, extra);
            }
        } catch (Exception e) {
            // Any exception from logging or reporting is swallowed, so the end callbacks never
            // throw and still remove the entry.
            LogUtil.reportLoganWithTag("WowTts", TAG + "上报在线合成完成事件异常: " + e);
        }
    }

    /**
     * The instance is built when getInstance first touches this holder, and the JVM class
     * initialisation guarantees that happens once.
     */
    public static class SingletonHolder {
        private static final TtsSynthesisMonitor INSTANCE = new TtsSynthesisMonitor();

        private SingletonHolder() {}
    }
}
