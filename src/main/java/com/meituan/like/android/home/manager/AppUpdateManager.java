/*
 * Runs the app upgrade check through UpgradeManager and passes the result to two kinds of
 * listener: an optional per-call UpdateCallback and every registered UpdateAvailableListener.
 * Success and failure both end in updateStatus, which stores hasUpdate and notifies the listeners.
 * A manual check also shows a latest-version toast when no update is found or the check fails.
 * buildUpgradeConfig separately supplies colour, drawable and icon resources for the upgrade
 * dialog.
 */
package com.meituan.like.android.home.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.meituan.android.upgrade.UpgradeCallback;
import com.meituan.android.upgrade.UpgradeException;
import com.meituan.android.upgrade.UpgradeManager;
import com.meituan.android.upgrade.UpgradeConfig;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 更新管理模块
 */
public final class AppUpdateManager {

    /**
     * Listeners are weak keys, so a listener that nothing else references drops out without being
     * removed; the Object values are never read here.
     */
    public final WeakHashMap<UpdateAvailableListener, Object> updateListeners = new WeakHashMap<>();
    /**
     * Last result passed to notifyListeners; false until a check completes.
     */
    public boolean hasUpdate;

    public static class InstanceHolder {
        public static final AppUpdateManager INSTANCE = new AppUpdateManager();

        public static AppUpdateManager getInstance() {
            return INSTANCE;
        }
    }

    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Automatic check: not manual, force dialog allowed, no per-call callback.
     */
    public void checkUpdate(Context context) {
        checkUpdateWithCallback(context, false, true, null);
    }

    /**
     * 检查更新
     *
     * @param context 上下文
     * @param isManual 是否手动检查更新
     * @param updateCallback 更新回调
     */
    public void checkUpdateWithCallback(Context context, boolean isManual, boolean isShowForceDialog, final UpdateCallback updateCallback) {
        UpgradeManager.getInstance().checkUpdate(isManual, isShowForceDialog, new UpgradeCallback() {

            @Override
            public void onSuccess(VersionInfo versionInfo, boolean isUpdated) {
                LogUtil.reportLoganWithTag(
                        "AppUpdateManager",
                        "CheckUpdate onSuccess, isManual: " + isManual +
                                ", versionInfo: " + (versionInfo == null ? "null" : new Gson().toJson(versionInfo)) +
                                ", doUpgradeImmediatelyStatus = " + isUpdated);
                // The per-call callback sees versionInfo.isUpdated alone, while listeners also
                // require publishType 0, so the two can disagree for the same response.
                if (updateCallback != null && versionInfo != null) {
                    updateCallback.onUpdate(versionInfo.isUpdated);
                }
                updateStatus(AppUpdateManager.this, versionInfo != null && versionInfo.isUpdated && versionInfo.publishType == 0);
                // The toast appears only on a manual check that found no update; with a null
                // context the toast is skipped.
                if (isManual && versionInfo != null && !versionInfo.isUpdated) {
                    if (context == null) {
                        return;
                    }
                    com.rentenia.android.toast.KLToast.create(context, context.getString(com.meituan.like.android.R.string.version_is_latest), 0).show();
                }
            }

            @Override
            public void onFail(UpgradeException ex) {
                // Failure is reported to listeners as no update, and a manual check shows the same
                // latest-version toast as on success.
                updateStatus(AppUpdateManager.this, false);
                if (isManual) {
                    if (context == null) {
                        return;
                    }
                    com.rentenia.android.toast.KLToast.create(context, context.getString(com.meituan.like.android.R.string.version_is_latest), 0).show();
                }
            }
        });
    }

    public static void updateStatus(AppUpdateManager instance, boolean isUpdated) {
        instance.notifyListeners(isUpdated);
    }

    public final void notifyListeners(boolean isUpdate) {
        hasUpdate = isUpdate;
        // Iterating a copy of the keys means callbacks that add or remove listeners, or weak keys
        // being cleared, cannot break the loop with a concurrent modification.
        List<UpdateAvailableListener> list = new ArrayList<>(updateListeners.keySet());
        if (list.size() > 0) {
            for (UpdateAvailableListener listener : list) {
                if (listener != null) {
                    listener.onUpdate(isUpdate);
                }
            }
        }
    }

    /**
     * 更新可用监听器
     */
    public interface UpdateAvailableListener {
        void onUpdate(boolean isUpdate);
    }

    /**
     * 更新检查回调
     */
    public interface UpdateCallback {
        void onUpdate(boolean isUpdated);
    }

    /**
     * 构建升级配置
     */
    public UpgradeConfig buildUpgradeConfig() {
        // Fields a, d and g are set to raw numbers; the rest are resource ids for the dialog title
        // colour, positive button background and text colour, dialog background and icon.
        UpgradeConfig upgradeConfig = new UpgradeConfig();
        upgradeConfig.a = 19;
        upgradeConfig.titleColor = R.color.upgrade_dialog_title_color;
        upgradeConfig.positiveButtonBackground = R.drawable.bg_upgrade_dialog_positive_btn;
        upgradeConfig.d = 15;
        upgradeConfig.positiveButtonTextColor = R.color.upgrade_dialog_positive_button_text_color;
        upgradeConfig.g = 15;
        upgradeConfig.dialogBackground = R.drawable.bg_upgrade_dialog;
        upgradeConfig.icon = R.mipmap.ic_launcher;
        return upgradeConfig;
    }
}
