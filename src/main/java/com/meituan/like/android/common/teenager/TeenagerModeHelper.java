/*
 * Decides when to show the teenager-mode prompt and the night-time anti-addiction dialog, and
 * keeps a local JSON cache of the teenager-mode agent's info. showTeenagerModeDialog checks two
 * remote config switches, the login state and a once-per-day date stored under KEY_TEENAGER_MODE,
 * and records that date only after the dialog has shown. Teenager mode counts as on whenever a
 * non-empty password is stored. showAntiAddictionDialog and tryDismissAntiAddictionDialogFragment
 * both require that, plus the 22:00–06:00 window, and they share one static weak reference to the
 * anti-addiction dialog. The agent info is fetched when the message queue is idle, and is read
 * back by getLocalTeenagerModeAgentInfo.
 */
package com.meituan.like.android.common.teenager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.meituan.like.android.common.base.BaseDialogFragment;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.ConfigStorageUtil;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.UserSessionHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 青少年模式工具类
 */
public class TeenagerModeHelper {
    private static final String TAG = "TeenagerModeHelper";
    /**
     * 青少年模式智能体 ID
     */
    public static final String TEENAGER_MODE_AGENT_ID = "ce195212-a993-46be-8ac4-d04cd58b3d1e";

    /**
     * Horn - 每天弹窗开关
     */
    private static final String SWITCH_DAILY_DISPLAY = "teenager_mode_daily_display_switch";
    /**
     * Horn - 登录后弹窗开关
     */
    private static final String SWITCH_NEED_LOGIN = "teenager_mode_is_login_show_switch";

    /**
     * 青少年模式密码
     */
    private static final String TEENAGER_MODE_PASSWORD = "teenager_mode_password";

    /**
     * ConfigStorageUtil 存储 Key - 青少年模式弹窗展示日期
     */
    private static final String KEY_TEENAGER_MODE = "key_teenager_mode";

    /**
     * ConfigStorageUtil 存储 Key -
     * 青少年模式弹窗的智能体信息
     */
    public static final String KEY_TEENAGER_MODE_AGENT_INFO = "key_teenager_mode_agent_info";

    /**
     * 青少年模式 - 设置密码页面
     */
    public static final String TEENAGER_MODE_PAGE_SOURCE_SET_PASSWORD = "teenager_mode_set_password";

    /**
     * Held weakly, so this static field does not by itself keep the fragment reachable.
     * showAntiAddictionDialog sets it and both dismiss paths clear it. A cleared referent, or a
     * fragment that is no longer added, counts as not showing.
     */
    private static WeakReference<DialogFragment> antiAddictionDialogFragmentRef;

    /**
     * 空闲时拉取并缓存青少年模式智能体信息
     */
    public static void cacheTeenagerModeAgentInfo() {
        // Defers the request until the calling thread's queue goes idle. Returning false removes
        // the idle handler after one run, so each call fetches once. Looper.myQueue() needs the
        // calling thread to run a Looper, such as the main thread.
        Looper.myQueue().addIdleHandler(() -> {
            // Schedulers.immediate() subscribes on the current thread, and the response is
            // delivered on the main thread.
            BusinessApiService.getInstance().apis.getAgentListByAgentId(TEENAGER_MODE_AGENT_ID)
                    .subscribeOn(Schedulers.immediate()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listBaseResponse -> {
                        // A null response, null data or an empty list leaves the cache untouched.
                        // Otherwise only the first entry is considered.
                        if (listBaseResponse != null && listBaseResponse.data != null && listBaseResponse.data.agentList != null
                                && !listBaseResponse.data.agentList.isEmpty()) {
                            // The overload checks the agentId again, so a first entry for a
                            // different agent is not stored.
                            cacheTeenagerModeAgentInfo(listBaseResponse.data.agentList.get(0));
                        }
                    }, throwable -> {
                        // A failure is only logged. The cache stays empty, so the next
                        // tryCacheTeenagerModeAgentInfo call fetches again.
                        LogUtil.reportLoganWithTag(TAG, "cacheTeenagerModeAgentInfo", throwable);
                    });
            return false;
        });
    }

    /**
     * 关闭防沉迷弹窗
     */
    public static boolean dismissAntiAddictionDialogFragment() {
        // Uses the same null, cleared and not-added checks as isShowingAntiAddictionDialog.
        // Returns true only when this call closed the dialog.
        if (isShowingAntiAddictionDialog()) {
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state.
            antiAddictionDialogFragmentRef.get().dismissAllowingStateLoss();
            // Dropping the reference means the next showAntiAddictionDialog call builds a fresh
            // dialog.
            antiAddictionDialogFragmentRef = null;
            return true;
        }
        return false;
    }

    /**
     * 获取当前日期
     */
    public static String getCurrentTime() {
        long durationMillis = System.currentTimeMillis();
        // Produces a yyyy-MM-dd string in the device's time zone. Two calls on the same calendar
        // day return equal strings, which is what the once-per-day check in showTeenagerModeDialog
        // compares.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(durationMillis));
    }

    /**
     * 获取本地的智能体信息
     */
    public static AgentInfo getLocalTeenagerModeAgentInfo() {
        // A missing key yields the "" default and returns null.
        final String agentInfoStr = ConfigStorageUtil.getInstance().getString(KEY_TEENAGER_MODE_AGENT_INFO, "");
        if (TextUtils.isEmpty(agentInfoStr)) {
            return null;
        }
        AgentInfo agentInfo = null;
        try {
            Gson gson = new Gson();
            // Malformed JSON is logged and returns null, the same as having no cache, so callers
            // must handle null.
            agentInfo = gson.fromJson(agentInfoStr, AgentInfo.class);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "getLocalTeenagerModeAgentInfo, agentInfo解析异常");
        }
        return agentInfo;
    }

    /**
     * 跳转到输入密码页面
     */
    public static void goToInputPasswordPage(Activity activity) {
        // Builds an in-app route to the password-input component. setPackage limits the intent to
        // resolve only within this app.
        Uri sdUri = new Uri.Builder()
                .scheme("wow")
                .authority("www.wow.example")
                .path("mrn")
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "teenager-input-password")
                .build();
        Intent sdIntent = new Intent(Intent.ACTION_VIEW);
        sdIntent.setData(sdUri);
        sdIntent.setPackage(activity.getPackageName());
        // Started with request code 0, so any result comes back through this activity's
        // onActivityResult. goToSetPasswordPage, by contrast, expects no result.
        activity.startActivityForResult(sdIntent, 0);
    }

    /**
     * 跳转到设置青少年模式页面
     */
    public static void goToSetPasswordPage(Activity activity) {
        Uri sdUri = new Uri.Builder()
                .scheme("wow")
                .authority("www.wow.example")
                .path("mrn")
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "teenager-start-up")
                .build();
        Intent sdIntent = new Intent(Intent.ACTION_VIEW);
        sdIntent.setData(sdUri);
        sdIntent.setPackage(activity.getPackageName());
        activity.startActivity(sdIntent);
    }


    /**
     * 是否开启了青少年模式
     */
    public static boolean isOpenedTeenagerMode(Context context) {
        // Any non-empty stored password means the mode is on. Removing the password turns it off.
        final String password = StorageUtil.getSharedValue(context, TEENAGER_MODE_PASSWORD);
        return !TextUtils.isEmpty(password);
    }

    /**
     * 是不是在防沉迷的时间段展示防沉迷弹窗
     */
    public static boolean isShowAntiAddictionDialogFromTime() {
        // 22点到次日6点
        long tempDate = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tempDate);
        // HOUR_OF_DAY runs 0–23 in local time. The window covers hour 22 through hour 5: hours 23
        // and 5 return true, while hours 6 and 21 return false.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 22;
    }

    /**
     * 是否正在显示防沉迷弹窗
     */
    public static boolean isShowingAntiAddictionDialog() {
        // isAdded turns false once the fragment is dismissed, so a dismissed fragment that is
        // still referenced reads as not showing.
        return antiAddictionDialogFragmentRef != null && antiAddictionDialogFragmentRef.get() != null
                && antiAddictionDialogFragmentRef.get().isAdded();
    }

    /**
     * 跳转青少年模式智能体页面
     */
    public static void jumpTeenagerModeAgentPage(Context context) {
        JumpUtils.jumpAnywhere(context, "wow://www.wow.example/chat?agentId=" + TEENAGER_MODE_AGENT_ID);
        LogUtil.reportLoganWithTag(TAG, "jumpTeenagerModeAgentPage uuid:" + CommonUtil.getUUID(context));
    }

    /**
     * 显示防沉迷弹窗
     */
    public static void showAntiAddictionDialog(FragmentActivity activity) {
        // Three gates in order: the mode must be on, the time must be inside the night window, and
        // no anti-addiction dialog may already be showing.
        if (!isOpenedTeenagerMode(activity)) {
            LogUtil.reportLoganWithTag(TAG, "!isOpenedTeenagerMode");
            return;
        }
        if (!isShowAntiAddictionDialogFromTime()) {
            LogUtil.reportLoganWithTag(TAG, "!isShowAntiAddictionDialogFromTime");
            return;
        }
        if (isShowingAntiAddictionDialog()) {
            LogUtil.reportLoganWithTag(TAG, "isShowingAntiAddictionDialog");
            return;
        }
        final BaseDialogFragment dialogFragment = new AntiAddictionDialogFragment();
        dialogFragment.show(activity, "AntiAddiction");
        // Recording the fragment lets later calls detect it through isShowingAntiAddictionDialog
        // and lets the dismiss methods close it.
        antiAddictionDialogFragmentRef = new WeakReference<>(dialogFragment);
        LogUtil.reportLoganWithTag(TAG, "ShowAntiAddictionDialog");
    }

    /**
     * 弹青少年模式弹窗
     */
    public static void showTeenagerModeDialog(FragmentActivity activity) {
        // Both switches default to false when unset, so no prompt appears unless the daily switch
        // is explicitly on.
        if (!WowAndroidHornConfigManager.getInstance().getBoolean(SWITCH_DAILY_DISPLAY, false)) {
            return;
        }
        // Login is required only when the login switch is on.
        if (WowAndroidHornConfigManager.getInstance().getBoolean(SWITCH_NEED_LOGIN, false) && !UserSessionHelper.isLoggedIn()) {
            return;
        }
        // The stored value is "" until the first successful show, and "" never equals a formatted
        // date, so the first call proceeds.
        if (getCurrentTime().equals(getTeenagerModeShowTime())) {
            LogUtil.reportLoganWithTag(TAG, "getCurrentTime().equals(getTeenagerModeShowTime())");
            return;
        }
        // 先尝试缓存未命中的青少年模式智能体信息
        tryCacheTeenagerModeAgentInfo();
        // 弹窗逻辑
        BaseDialogFragment currentDialog = new TeenagerDialogFragment();
        // The date is recorded only when show succeeds, so a failed show is retried on the next
        // call the same day.
        final boolean isShowSuccess = currentDialog.show(activity, "TeenagerDialog");
        if (isShowSuccess) {
            setTeenagerModeShowTime();
        }
    }

    /**
     * 尝试缓存未命中的青少年模式智能体信息
     */
    public static void tryCacheTeenagerModeAgentInfo() {
        // Fetches only when nothing is cached. An existing cached entry is never refreshed through
        // this path.
        final boolean isCacheNull = TextUtils.isEmpty(ConfigStorageUtil.getInstance().getString(KEY_TEENAGER_MODE_AGENT_INFO, ""));
        if (isCacheNull) {
            cacheTeenagerModeAgentInfo();
        }
    }

    /**
     * 应当尝试关闭防沉迷弹窗
     */
    public static void tryDismissAntiAddictionDialogFragment(FragmentActivity activity, AgentInfo agentInfo) {
        // Acts only for the teenager-mode agent, and only while the mode is on.
        if (agentInfo == null || !isTeenagerModeAgent(agentInfo.agentId)) {
            LogUtil.reportLoganWithTag(TAG, "!isTeenagerModeAgent");
            return;
        }
        if (!isOpenedTeenagerMode(activity)) {
            LogUtil.reportLoganWithTag(TAG, "!isOpenedTeenagerMode");
            return;
        }
        // Inside the night window it shows the dialog, or leaves an existing one in place, instead
        // of dismissing it.
        if (isShowAntiAddictionDialogFromTime()) {
            showAntiAddictionDialog(activity);
            LogUtil.reportLoganWithTag(TAG, "isShowAntiAddictionDialog");
            return;
        }
        // Outside the window, closes any anti-addiction dialog still showing and drops the
        // reference.
        if (antiAddictionDialogFragmentRef != null && antiAddictionDialogFragmentRef.get() != null
                && antiAddictionDialogFragmentRef.get().isAdded()) {
            antiAddictionDialogFragmentRef.get().dismissAllowingStateLoss();
            antiAddictionDialogFragmentRef = null;
        }
    }

    /**
     * Null input and other agents are ignored, so the cache only ever holds the teenager-mode
     * agent. A serialization failure is logged and leaves the previous value in place.
     */
    public static void cacheTeenagerModeAgentInfo(AgentInfo agentInfo) {
        if (agentInfo != null && TEENAGER_MODE_AGENT_ID.equals(agentInfo.agentId)) {
            try {
                Gson gson = new Gson();
                String agentInfoStr = gson.toJson(agentInfo);
                ConfigStorageUtil.getInstance().setString(KEY_TEENAGER_MODE_AGENT_INFO, agentInfoStr);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "cacheTeenagerModeAgentInfo, agentInfo toJson异常");
            }
        }
    }


    public static String getTeenagerModeShowTime() {
        // Returns "" if the dialog has never been shown successfully.
        return ConfigStorageUtil.getInstance().getString(KEY_TEENAGER_MODE, "");
    }

    public static boolean isTeenagerModeAgent(String agentId) {
        return TEENAGER_MODE_AGENT_ID.equals(agentId);
    }

    public static void setTeenagerModeShowTime() {
        // Stamps today's date, which makes later calls on the same day skip the prompt.
        ConfigStorageUtil.getInstance().setString(KEY_TEENAGER_MODE, getCurrentTime());
    }


}
