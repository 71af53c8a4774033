/*
 * Decides when to show one-off onboarding hints and stores what was shown in CIPStorage: a sharing
 * hint in the chat title bar, a volume alert dialog and a volume-switch tip. startNewUserGuide
 * holds the screen's GuideListener weakly and runs the volume flow. The dialog appears first if
 * the music stream is loud, and the tip follows once the dialog is answered or on a later start.
 * Dialog button presses come back through onSilentEnter and onAdjusted, which record the dialog as
 * done and forward to the listener. The sharing hint is limited separately by chat round, a
 * per-agent shown set and a per-day counter.
 */
package com.meituan.like.android.im.manager.guide;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.meituan.android.time.SntpClock;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.im.view.SessionTitleBarApi;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.imui.session.VolumeGuideProvider;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NewUserGuideManager implements VolumeAlertDialog.VolumeAlertListener {

    /**
     * Weak so the singleton does not keep a finished screen alive; every use checks for a cleared
     * reference.
     */
    public WeakReference<GuideListener> listenerRef;
    public VolumeAlertDialog volumeDialog;

    public interface GuideListener extends VolumeAlertDialog.VolumeAlertListener, VolumeGuideProvider {

    }

    public static NewUserGuideManager instance;

    public static NewUserGuideManager getInstance() {
        if (instance == null) {
            instance = new NewUserGuideManager();
        }
        return instance;
    }

    /**
     * 聊天轮数达到配置的阈值后尝试展示分享引导，
     * 记录格式为 日期_弹框次数，删除缓存时清除
     */
    public void tryShowSharingGuide(int currentRound, AgentInfo agentInfo, SessionTitleBarApi titleBarApi) {
        if (agentInfo == null || titleBarApi == null) {
            return;
        }
        if (agentInfo.isPrivateAgent()) {
            return;
        }

        // With the default of 7 the threshold is 7 * 2 + 3 = 17: round 16 returns here, round 17
        // goes on.
        long guideTriggerRound = WowAndroidHornConfigManager.getInstance().getLong("sharing_guide_trigger_round", 7);
        long currentGuideRound = guideTriggerRound * 2 + 3;
        if (currentRound < currentGuideRound) {
            return;
        }

        long currentStep0Day = getTodayKey();
        // getTodayKey returns 0 when the calendar lookup fails, and nothing is shown then.
        if (currentStep0Day == 0) {
            return;
        }

        int step = 0;
        // 今日弹框历史
        long step0Day = 0;
        // Stored as the day key, an underscore, then how many times the hint was shown that day.
        String todayShowInfo = CIPStorageUtil.getInstance().getString("keyLastShownInfo", "");
        if (!TextUtils.isEmpty(todayShowInfo)) {
            // A value without exactly two parts, or with an unparsable day, leaves step0Day at 0,
            // so today counts as a later day.
            String[] pointSplit = todayShowInfo.split("_");
            if (pointSplit.length == 2) {
                try {
                    step0Day = Long.parseLong(pointSplit[0]);
                    step = Integer.parseInt(pointSplit[1]);
                } catch (NumberFormatException e) {
                    LogUtil.reportLoganWithTag("NewUserGuideManager", "tryToShowSharingGuide " + e);
                }
            }
        }

        // On a later day the guide shows whatever the count is. The stored count restarts at 1.
        // On the same day it shows at most twice. An earlier day
        // (clock moved back) shows nothing.
        if (currentStep0Day > step0Day) {
            showGuide(agentInfo, 1, titleBarApi);
        } else if (currentStep0Day == step0Day) {
            if (step < 2) {
                // The pre-incremented count is what recordShown stores: a stored 1 becomes 2, and
                // a stored 2 blocks further shows today.
                showGuide(agentInfo, ++step, titleBarApi);
            }
        }

    }

    /**
     * An agent already in the shown set gets nothing. The hint is recorded only when
     * toggleSharingGuide returns true, and it is hidden 3000 ms later.
     */
    public final void showGuide(AgentInfo agentInfo, int step, SessionTitleBarApi titleBarApi) {
        if (agentInfo == null) {
            return;
        }

        if (titleBarApi == null) {
            return;
        }

        if (!shouldShow(agentInfo)) {
            return;
        }

        // The delayed hide holds only this weak reference, so a title bar that is gone within the
        // 3 seconds is skipped.
        WeakReference<SessionTitleBarApi> titleBarRef = new WeakReference<>(titleBarApi);
        if (titleBarRef.get() != null && titleBarRef.get().toggleSharingGuide(true)) {
            // 记录一下
            recordShown(agentInfo, step);
            UIHandlerUtils.runOnUiThreadDelayed(() -> {
                hideGuideView(titleBarRef);
            }, 3000);
        }
    }

    /**
     * 获取当前的key: yyyyMMdd 这种形式
     */
    public final long getTodayKey() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(SntpClock.currentTimeMillis()));
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the + 1. Zero-padding month and day keeps later
            // days numerically larger, which the day comparison in tryShowSharingGuide relies on.
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DATE);
            return Long.parseLong(String.format(Locale.US, "%d%02d%02d", year, month, date));
        } catch (Exception e) {
            // Any failure gives 0, which tryShowSharingGuide treats as an unknown day.
            return 0;
        }
    }

    public final boolean shouldShow(AgentInfo agentInfo) {
        if (agentInfo == null) {
            return false;
        }
        String agentId = agentInfo.agentId;
        if (TextUtils.isEmpty(agentId)) {
            return false;
        }

        // Once an agent is in this set it never sees the sharing hint again until
        // clearShownHistory empties the set.
        Set<String> hasShownSet = CIPStorageUtil.getInstance().getStringSet("keyShownAgentIdList", new HashSet<>());
        return !hasShownSet.contains(agentId);
    }

    public final void recordShown(AgentInfo agentInfo, int step) {
        // 格式：日期_弹框次数
        String agentId = agentInfo.agentId;
        Set<String> shownSet = CIPStorageUtil.getInstance().getStringSet("keyShownAgentIdList", new HashSet<>());
        shownSet.add(agentId);
        CIPStorageUtil.getInstance().setStringSet("keyShownAgentIdList", shownSet);

        long currentStep0Day = getTodayKey();
        CIPStorageUtil.getInstance().setString("keyLastShownInfo", currentStep0Day + "_" + step);
    }

    public static void hideGuideView(WeakReference titleBarRef) {
        if (titleBarRef.get() != null) {
            ((SessionTitleBarApi) titleBarRef.get()).toggleSharingGuide(false);
        }
    }

    /**
     * Resets both sharing-hint records, so every agent is eligible again and the daily count
     * starts over.
     */
    public void clearShownHistory() {
        CIPStorageUtil.getInstance().setStringSet("keyShownAgentIdList", new HashSet<>());
        CIPStorageUtil.getInstance().setString("keyLastShownInfo", "");
    }

    // 是否显示音量调节
    public final boolean isVolumeHigh(Context context) {
        // Starts as true, so a failure while reading the volume still counts as loud and the
        // dialog is shown.
        boolean highVolume = true;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // 不高于10%
            if (!(level > (max * 0.1))) {
                highVolume = false;
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("NewUserGuideManager", "NewUserGuideManager获取系统音量异常: " + e);
        }

        return highVolume;
    }

    public void startNewUserGuide(Activity context, GuideListener listener) {
        if (listener == null || context == null) {
            LogUtil.reportLoganWithTag("NewUserGuideManager", "tryToStartNewUserGuide失败, callback is null");
            return;
        }

        // Replacing the reference drops the listener of any previous screen.
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }

        listenerRef = new WeakReference<>(listener);

        // First run: a loud stream shows the dialog, while a quiet one marks the dialog as done
        // without showing it, and the tip waits for a later start. Later runs go straight to the
        // tip.
        if (!isSilentGuideShown()) {
            boolean isHighVolume = isVolumeHigh(context);
            if (isHighVolume) {
                showVolumeDialog(context);
            } else {
                markSilentGuideShown();
            }
        } else {
            tryShowPlayGuide();
        }
    }

    /**
     * 音量提醒弹框
     */
    public final void showVolumeDialog(Activity context) {
        // Needs a live listener and Activity. A dialog still showing is dismissed first so only
        // one is open. The manager is the dialog's listener, so button presses arrive at
        // onSilentEnter or onAdjusted.
        try {
            // 如果不在状态，就不弹该弹框
            if (listenerRef == null || listenerRef.get() == null || !ActivityUtils.isActivityAlive(context)) {
                return;
            }

            if (volumeDialog != null && volumeDialog.isShowing()) {
                volumeDialog.dismiss();
                volumeDialog = null;
            }
            volumeDialog = new VolumeAlertDialog(context, this);
            volumeDialog.show();
            // 埋点
            StatisticsUtils.viewEvent(NewUserGuideManager.this, "b_smartassistant_x1up18sz_mv", "c_smartassistant_lw62lyyw");
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("NewUserGuideManager", "showVolumeAlertDialog " + e.getMessage());
        }
    }

    public boolean isSilentGuideShown() {
        return CIPStorageUtil.getInstance().getBoolean("showSilentDialogKeyV2", false);
    }

    public final boolean isPlayGuideShown() {
        return CIPStorageUtil.getInstance().getBoolean("showPlayGuideKeyV2", false);
    }

    public final void markSilentGuideShown() {
        CIPStorageUtil.getInstance().setBoolean("showSilentDialogKeyV2", true);
    }

    public final void markPlayGuideShown() {
        CIPStorageUtil.getInstance().setBoolean("showPlayGuideKeyV2", true);
    }

    // 展示音量开关引导，5秒后隐藏
    public final void tryShowPlayGuide() {
        // 如果不在状态，就不弹该tips
        if (!isPlayGuideShown()) {
            // The tip is marked as shown only if toggleVolumeSwitchGuide reports that it appeared,
            // so a missing view lets the next start try again; it hides after 5000 ms.
            if (listenerRef != null && listenerRef.get() != null && listenerRef.get().getVolumeGuideView() != null) {
                if (listenerRef.get().getVolumeGuideView().toggleVolumeSwitchGuide(true)) {
                    markPlayGuideShown();
                    UIHandlerUtils.runOnUiThreadDelayed(this::hideSilentGuide, 5000);
                }
            }
        }
    }

    // 隐藏音量开关引导
    private void hideSilentGuide() {
        if (listenerRef != null && listenerRef.get() != null && listenerRef.get().getVolumeGuideView() != null) {
            listenerRef.get().getVolumeGuideView().toggleVolumeSwitchGuide(false);
        }
    }

    public void hideVolumeGuide() {
        if (listenerRef != null && listenerRef.get() != null && listenerRef.get().getVolumeGuideView() != null) {
            listenerRef.get().getVolumeGuideView().toggleVolumeSwitchGuide(false);
        }
    }

    @Override
    public void onSilentEnter() {
        // Marked before forwarding, so a later start goes to the tip. volumeDialog is cleared
        // because the dialog dismisses itself after this callback returns.
        markSilentGuideShown();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSilentEnter();
        }

        tryShowPlayGuide();
        volumeDialog = null;

        Map<String, Object> labs = new HashMap<>(1);
        labs.put("button_name", "静音进入");
        StatisticsUtils.clickEvent(NewUserGuideManager.this, "b_smartassistant_x1up18sz_mc", "c_smartassistant_lw62lyyw", StatisticsUtils.createValLab(labs));
    }

    @Override
    public void onAdjusted() {
        // Same sequence as onSilentEnter; only the reported button name differs.
        markSilentGuideShown();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAdjusted();
        }

        tryShowPlayGuide();
        volumeDialog = null;

        Map<String, Object> labs = new HashMap<>(1);
        labs.put("button_name", "调整好了");
        StatisticsUtils.clickEvent(NewUserGuideManager.this, "b_smartassistant_x1up18sz_mc", "c_smartassistant_lw62lyyw", StatisticsUtils.createValLab(labs));
    }
}
