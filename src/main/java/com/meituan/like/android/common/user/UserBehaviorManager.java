/*
 * Reports user-behaviour events, such as screenshots, screen recording, message and agent sharing,
 * app lifecycle changes and residence time, through one shared request method that logs success
 * and reports failures. Each event carries a numeric type code, an event name and the version
 * string from PrivacyPrefs. Residence time comes from a self-rescheduling runnable on the main
 * looper. startResidenceEventTask queues it, each run queues the next one up to 60 runs, and
 * cancelResidenceEventTask resets the count and removes pending runs. A screen recording is
 * reported when tryReportScreenRecordEvent runs within one minute of a non-zero time passed to
 * setSuspectedScreenRecordTime.
 */
package com.meituan.like.android.common.user;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.modules.user.UserBehaviorEvent;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.privacy.PrivacyPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责处理用户行为数据收集，比如截屏等
 */
public class UserBehaviorManager {

    private static final String TAG = "UserBehaviorManager";

    /**
     * 疑似录屏的上报间隔阈值（单位毫秒）
     * 在此时间间隔内，疑似录屏才认为真正录屏了
     */
    private static final long SUSPECTED_REPORT_DURATION = 60 * 1000L;

    /**
     * volatile together with the second null check under the class lock makes getInstance build
     * one instance and publish it fully constructed to other threads.
     */
    private static volatile UserBehaviorManager instance;

    public static UserBehaviorManager getInstance() {
        if (instance == null) {
            synchronized (UserBehaviorManager.class) {
                if (instance == null) {
                    instance = new UserBehaviorManager();
                }
            }
        }
        return instance;
    }

    /**
     * 0 means no suspected recording is pending.
     */
    private long suspectedScreenRecordTime = 0L;

    private UserBehaviorManager() {
    }

    private void reportUserBehaviorRequest(UserBehaviorEvent userBehaviorEvent, String apiKey) {
        // No schedulers are applied here, so threading follows the observable the API returns.
        // Each report is fire-and-forget.
        networkApi.userBehaviorReport(userBehaviorEvent).subscribe(
                baseResponse -> LogUtil.reportLoganWithTag(TAG, apiKey + " Success"),
                throwable -> {
                    final String errorTips = String.valueOf(throwable);
                    LogUtil.reportRaptor(UserBehaviorManager.class, TAG, apiKey + ": " + errorTips);
                }
        );
    }

    /**
     * Bound to the main looper, so the residence runnable runs on the main thread whichever thread
     * starts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final LikeApis networkApi = BusinessApiService.getInstance().apis;

    /**
     * Counts runs since the last start or cancel, and is used to compute cumulative residence
     * time.
     */
    private int residenceTaskFrequency = 0;

    /**
     * 停留时长上报的间隔
     */
    private static final long RESIDENCE_TIME_INTERVAL = 60 * 1000L;

    private final Runnable residenceTaskRunnable = () -> {
        ++residenceTaskFrequency;
        // Reports the cumulative time rather than the interval. For example, the third run reports
        // 3 × 60000 = 180000 ms.
        final long residenceTime = RESIDENCE_TIME_INTERVAL * residenceTaskFrequency;
        // 最多连续上报 60 次
        if (residenceTaskFrequency < 60) {
            // Runs 1 to 59 queue the next run. The 60th run cancels instead, which resets the
            // count, and then still reports 3600000 ms.
            startResidenceEventTask();
        } else {
            cancelResidenceEventTask();
        }
        reportResidenceEvent(residenceTime);
    };

    public void cancelResidenceEventTask() {
        // Resetting the count makes the next start report from one minute again.
        residenceTaskFrequency = 0;
        mainHandler.removeCallbacks(residenceTaskRunnable);
    }

    /**
     * 上报停留时长报告
     */
    public void reportResidenceEvent(long residenceTime) {
        // 调用上报停留时长时间的接口
        Map<String, Object> data = new HashMap<>();
        data.put("residenceTime", residenceTime);
        reportUserBehaviorRequest(new UserBehaviorEvent(200005L, "residence", getFirstInstallVersion(), data), "reportResidenceEvent");
    }

    /**
     * 上报录屏行为
     */
    public void reportScreenRecordEvent(boolean isConfidence) {
        Map<String, Object> data = new HashMap<>();
        data.put("confidence", isConfidence);
        reportUserBehaviorRequest(new UserBehaviorEvent(200002L, "screen_record", getFirstInstallVersion(), data), "reportScreenRecordEvent");
    }

    /**
     * 上报截屏报告
     */
    public void reportScreenSnapEvent(Map<String, Object> data, boolean isConfidence) {
        // A null map is skipped. A non-null map is modified in place by adding "confidence".
        if (data == null) {
            LogUtil.reportLoganWithTag(TAG, "reportScreenSnapEvent eventData is null");
            return;
        }
        data.put("confidence", isConfidence);

        reportUserBehaviorRequest(new UserBehaviorEvent(200001L, "screen_snap", getFirstInstallVersion(), data), "reportScreenSnapEvent");
    }

    /**
     * 上报分享消息事件
     */
    public void reportShareMessageEvent(String agentId, List<String> messageIds) {
        Map<String, Object> data = new HashMap<>();
        data.put("agentId", agentId);
        data.put("msgIds", messageIds);
        reportUserBehaviorRequest(new UserBehaviorEvent(200003L, "share_msg", getFirstInstallVersion(), data), "reportShareMessageEvent");
    }

    public void reportUserShareAgent(String agentID) {
        if (TextUtils.isEmpty(agentID)) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("agentId", agentID);
        reportUserBehaviorRequest(new UserBehaviorEvent(200008, "share_agent", getFirstInstallVersion(), data), "reportUserShareAgent");
    }

    /**
     * 尝试上报录屏
     */
    public void tryReportScreenRecordEvent() {
        LogUtil.logDebug(() -> "UserBehaviorManager tryReportScreenRecordEvent");
        // Returns early when no suspicion is pending.
        if (suspectedScreenRecordTime == 0) {
            return;
        }
        final long newTime = System.currentTimeMillis();
        final long duration = newTime - suspectedScreenRecordTime;
        // Within 60000 ms, for example when called 30000 ms after the mark, it reports and clears
        // the mark so repeated calls do not report again. At 60000 ms or more nothing is reported,
        // and the mark stays set.
        if (duration < SUSPECTED_REPORT_DURATION) {
            suspectedScreenRecordTime = 0;
            reportScreenRecordEvent(false);
        }
    }

    public String getFirstInstallVersion() {
        // This version string is attached to every event built in this class.
        return PrivacyPrefs.getInstance().getAppVersion();
    }

    /**
     * 上报从后台切回前台事件
     */
    public void reportBackToFrontEvent() {
        reportUserBehaviorRequest(new UserBehaviorEvent(200006, "back_to_front", getFirstInstallVersion()), "reportBackToFrontEvent");
    }

    /**
     * 上报冷启动事件
     */
    public void reportColdStartEvent() {
        reportUserBehaviorRequest(new UserBehaviorEvent(200004L, "cold_start", getFirstInstallVersion()), "reportColdStartEvent");
    }

    /**
     * 上报切到后台事件
     */
    public void reportSwitchToBackgroundEvent() {
        reportUserBehaviorRequest(new UserBehaviorEvent(200007, "switch_to_background", getFirstInstallVersion()), "reportSwitchToBackgroundEvent");
    }

    public void setSuspectedScreenRecordTime(long suspectedScreenRecordTime) {
        this.suspectedScreenRecordTime = suspectedScreenRecordTime;
    }

    public void startResidenceEventTask() {
        // The first run fires one minute after this call.
        mainHandler.postDelayed(residenceTaskRunnable, RESIDENCE_TIME_INTERVAL);
    }
}
