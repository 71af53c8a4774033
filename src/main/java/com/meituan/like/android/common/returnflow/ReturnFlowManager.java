/*
 * Singleton driven by two lifecycle callbacks: onAppEnterBackground arms the needCheck flag, and
 * the next qualifying onActivityResumed disarms it before reading. As a result, the clipboard is
 * examined once for each return to the foreground, whether or not a password is found. needCheck
 * starts true, so the first resume after a cold start is checked too. takePassword extracts and
 * clears the password, then the agent lookup runs asynchronously and its result is handled on the
 * main thread.
 */
package com.meituan.like.android.common.returnflow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 返流：App 冷启动或从后台回到前台后，读取剪贴板中的分享口令（AppConfigManager.getReturnFlowPasswordRegex 的第 1 组），
 * 用口令查询智能体，查到时弹出 ReturnFlowDialogActivity。口令读取后即从剪贴板清除，同一口令只弹一次。
 */
public class ReturnFlowManager {
    private static final String TAG = "ReturnFlowManager";

    private static final ReturnFlowManager INSTANCE = new ReturnFlowManager();

    /**
     * 冷启动后的首次 resume 同样需要检查
     */
    private boolean needCheck = true;

    private ReturnFlowManager() {
    }

    public static ReturnFlowManager getInstance() {
        return INSTANCE;
    }

    public void onAppEnterBackground() {
        needCheck = true;
    }

    public void onActivityResumed() {
        if (!needCheck) {
            return;
        }
        Activity topActivity = AppLifecycle.getInstance().getTopActivity();
        // Returns without clearing needCheck when there is no top activity or the dialog itself is
        // on top, so the check waits for the next qualifying resume.
        if (topActivity == null || topActivity instanceof ReturnFlowDialogActivity) {
            return;
        }
        // Cleared before the clipboard is read, so a missing or unmatched password still uses up
        // this foreground entry's single check.
        needCheck = false;
        String password = takePassword(topActivity);
        if (TextUtils.isEmpty(password)) {
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "onActivityResumed, 识别到口令: " + password);
        BusinessApiService.getInstance().apis.getAgentListByAgentId(password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only the first agent of a non-empty list is used; a null response, data or
                    // list, or an empty list, counts as not found.
                    AgentInfo agentInfo = response != null && response.data != null && response.data.agentList != null
                            && !response.data.agentList.isEmpty() ? response.data.agentList.get(0) : null;
                    if (agentInfo == null) {
                        LogUtil.reportLoganWithTag(TAG, "口令未查到智能体: " + password);
                        return;
                    }
                    // The top activity may change while the request is in flight, so the current
                    // one is preferred and the activity that triggered the check is the fallback.
                    Activity current = AppLifecycle.getInstance().getTopActivity();
                    ReturnFlowDialogActivity.start(current != null ? current : topActivity, agentInfo);
                }, throwable -> LogUtil.reportLoganWithTag(TAG, "口令查询智能体失败", throwable));
    }

    /**
     * 取出剪贴板中的口令并清空剪贴板，没有口令时返回 null
     */
    private String takePassword(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                return null;
            }
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                return null;
            }
            // The pattern is compiled on every call from the configured regex; a regex with no
            // capturing group fails the groupCount check below and yields null.
            Matcher matcher = Pattern.compile(AppConfigManager.getReturnFlowPasswordRegex())
                    .matcher(clip.getItemAt(0).getText());
            if (!matcher.find() || matcher.groupCount() < 1 || TextUtils.isEmpty(matcher.group(1))) {
                return null;
            }
            // The clipboard is cleared only after a match, so unrelated clipboard content is left
            // alone; clearPrimaryClip exists from API 28, and older versions overwrite the clip
            // with an empty plain-text clip instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }
            return matcher.group(1);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "读取剪贴板口令失败", e);
            return null;
        }
    }
}
