/*
 * Static registry that decides whether a new dialog may show. Dialogs register under a tag, and
 * the first one registered while no tag is current becomes current. tryShowDialog compares the
 * requested priority with that current dialog. An upgrade dialog on top always causes a rejection;
 * otherwise the caller gets success or onRejected through its DialogCallbackAdapter.
 */
package com.meituan.like.android.home.manager.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.upgrade.UpgradeDialogActivity;
import com.meituan.like.android.common.base.BaseDialogFragment;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MutualExclusionManager {
    /**
     * 弹窗互斥管理器
     */

    public static final HashMap<String, WeakReference<BaseDialogFragment>> dialogFragments = new HashMap<>();
    /**
     * Set by register only when empty, and cleared by unregistering the same tag or by an
     * interrupt in tryShowDialog.
     */
    public static String currentTag; // 当前显示的弹窗标记

    /**
     * @param baseDialogFragment 需要register的弹窗
     * @param uniqueTag 弹窗标记
     */
    public static void register(BaseDialogFragment baseDialogFragment, String uniqueTag) {
        if (currentTag == null) {
            currentTag = uniqueTag;
        }
        // Registering the same tag again replaces the earlier reference; the weak reference lets a
        // destroyed fragment be collected while still listed.
        dialogFragments.put(uniqueTag, new WeakReference<>(baseDialogFragment));
    }

    /**
     * @param uniqueTag 需要移除的弹窗标记
     */
    public static void unregister(String uniqueTag) {
        if (currentTag != null && currentTag.equals(uniqueTag)) {
            currentTag = null;
        }

        if (!TextUtils.isEmpty(uniqueTag)) {
            dialogFragments.remove(uniqueTag);
        }
    }

    public static boolean isUpgradeDialogShowing() {
        Activity currentActivity;
        currentActivity = AppLifecycle.getInstance().getTopActivity();
        return currentActivity instanceof UpgradeDialogActivity;
    }

    /**
     * 弹出弹窗
     *
     * @param priority 要弹出的弹窗的优先级
     * @param dialogCallback 回调
     */
    public static void tryShowDialog(float priority, DialogCallbackAdapter dialogCallback) {
        if (dialogCallback == null) {
            return;
        }

        if (isUpgradeDialogShowing()) {
            // Rejects with -1 instead of a registered dialog's priority.
            dialogCallback.onRejected(-1);
            LogUtil.reportRaptor(MutualExclusionManager.class, "MutualExclusionManager", "tryShowDialogFragment isShowUpdateDialog");
        } else {
            //与当前弹窗比较优先级：优先级不低于当前弹窗且当前弹窗允许打断时，打断当前弹窗并更新当前标记
            //否则以当前弹窗的优先级拒绝
            WeakReference<BaseDialogFragment> currentDialogReference = dialogFragments.get(currentTag);
            // No current dialog, or it has been collected: allow the show at once without changing
            // currentTag.
            if (currentDialogReference == null || currentDialogReference.get() == null) {
                dialogCallback.success();
                return;
            }
            // Example: a current dialog with priority 5 that allows interrupts yields to a request
            // of 5, while a request of 4 is rejected with 5.
            if (priority >= currentDialogReference.get().priority() && currentDialogReference.get().isAllowInterrupt()) {
                currentDialogReference.get().interrupt(priority);
                currentTag = null;
                dialogCallback.success();
            } else {
                dialogCallback.onRejected(currentDialogReference.get().priority());
            }
        }
    }
}
