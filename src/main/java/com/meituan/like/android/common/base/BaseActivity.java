/*
 * Lifecycle hooks and the screenshot flow work together. onResume makes this page the
 * ScreenShotHelper listener and reports a page view, and onPause reports the matching disappear
 * before super runs. When the helper needs storage access it calls requestReadStoragePermission,
 * whose callback is either notified at once or kept until onRequestPermissionsResult. That result
 * becomes a confirmed or a suspected screenshot. A confirmed one reaches onScreenShot, which
 * captures the decor view off the main thread and opens SharingActivity on it. The loading dialog
 * is built on first use, reused, and dismissed in onDestroy.
 */
package com.meituan.like.android.common.base;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.user.UserBehaviorManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.like.android.share.ScreenShotHelper;
import com.meituan.like.android.share.SharingActivity;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 页面基类：状态栏与导航栏颜色、页面曝光（PV/PD）上报、截屏监听（截屏行为上报与截屏分享）、loading 弹窗。
 * 子类通过 getPageCid 提供页面 cid；disableAutoPV 返回 true 或 cid 为空时不自动上报。
 */
public class BaseActivity extends AppCompatActivity implements ScreenShotHelper.OnScreenShotListener {

    private static final String TAG = "BaseActivity";
    /**
     * Request code that marks the storage permission request, so onRequestPermissionsResult
     * ignores results for any other code.
     */
    private static final int REQUEST_CODE_READ_STORAGE = 0x5c;

    /**
     * Cached page info key; stays empty until getPageInfoKey first runs.
     */
    private String pageInfoKey;
    private Dialog loadingDialog;
    /**
     * Callback kept between requesting the storage permission and receiving its result; cleared
     * once used.
     */
    private ScreenShotHelper.PermissionCallback storagePermissionCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The navigation bar colour is only set from LOLLIPOP on; subclasses choose it through
        // getNavigationBarColor.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(getNavigationBarColor());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 前台页面接收截屏回调
        ScreenShotHelper.getInstance().setListener(this);
        // Same condition as in onPause, so each automatic view report gets a matching disappear
        // report, provided disableAutoPV and getPageCid answer the same in both.
        if (!disableAutoPV() && !TextUtils.isEmpty(getPageCid())) {
            manualReportPageView();
        }
    }

    @Override
    public void onPause() {
        // Reported before super.onPause, while the page is still the current one.
        if (!disableAutoPV() && !TextUtils.isEmpty(getPageCid())) {
            manualReportPageDisappear();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing on a destroyed
        // activity.
        dismissLoading();
        super.onDestroy();
    }

    public String getPageInfoKey() {
        // 生成一次后复用，同一页面的所有事件使用同一个 key
        if (TextUtils.isEmpty(pageInfoKey)) {
            // If generation yields an empty key, the next call generates again instead of caching
            // it.
            pageInfoKey = AppUtil.generatePageInfoKey(this);
        }
        return pageInfoKey;
    }

    public String getPageCid() {
        return "";
    }

    public Map<String, Object> getPageViewCustomData() {
        return null;
    }

    public boolean disableAutoPV() {
        return false;
    }

    /**
     * 跨天时是否由 CrossDayMonitor 手动补报 PD/PV
     */
    public boolean enableCrossDayManualReport() {
        return false;
    }

    public void manualReportPageView() {
        // Custom data defaults to null here and is passed through createValLab before reporting.
        StatisticsUtils.pageViewEvent(this, getPageCid(), StatisticsUtils.createValLab(getPageViewCustomData()));
    }

    public void manualReportPageDisappear() {
        StatisticsUtils.pageDisappearEvent(this, getPageCid());
    }

    public int getNavigationBarColor() {
        return Color.WHITE;
    }

    /**
     * isLight 为 true 时状态栏透明、文字为深色
     */
    public void setStatusColor(boolean isLight) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // A transparent bar plus LAYOUT_FULLSCREEN and LAYOUT_STABLE lets content draw behind the
        // status bar; the flags already set are kept by OR-ing.
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isLight) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only the light-status-bar bit is cleared, so switching back to light text leaves the
            // layout flags in place.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 截屏后是否弹出截屏分享
     */
    public boolean enableScreenShotSharing() {
        return false;
    }

    /**
     * 截屏分享开始截图前调用，子类可隐藏不需要出现在截图中的视图
     */
    public void preOnScreenShot() {
    }

    /**
     * 截图完成后调用，子类恢复 preOnScreenShot 隐藏的视图
     */
    public void afterOnScreenShot() {
    }

    /**
     * 截屏分享使用的 Agent 信息
     */
    public AgentInfo getAgentInfoForSharing() {
        return null;
    }

    /**
     * 截屏分享时页面的标题栏
     */
    public Object getChatView() {
        return null;
    }

    /**
     * 用户行为事件（截屏、录屏等）附带的页面数据
     */
    public Map<String, Object> getUserBehaviorEventData() {
        return null;
    }

    /**
     * 用户截屏：上报截屏行为；开启了截屏分享的页面截取当前页面并打开截屏分享
     */
    @Override
    public void onScreenShot() {
        // Every confirmed screenshot is reported, even when sharing is off; true marks it as
        // confirmed, unlike the false sent from onSuspectedScreenShot.
        UserBehaviorManager.getInstance().reportScreenSnapEvent(getUserBehaviorEventData(), true);
        // After reporting, stop when sharing is off or the activity is closing.
        if (!enableScreenShotSharing() || isFinishing() || isDestroyed()) {
            return;
        }
        // Views hidden here come back through afterOnScreenShot, which runs in both the success
        // and the error branch.
        preOnScreenShot();
        View contentView = getWindow().getDecorView();
        // The capture is subscribed on the io scheduler and its result is observed on the main
        // thread, because that branch touches views and starts an activity.
        ImageSaveHelper.createScreenShotObservable(contentView)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    afterOnScreenShot();
                    // Checked again because the activity may have closed while the capture ran; an
                    // empty path shares nothing.
                    if (!TextUtils.isEmpty(path) && !isFinishing() && !isDestroyed()) {
                        SharingActivity.shareScreenshot(this, path, getAgentInfoForSharing(), getPageCid());
                    }
                }, throwable -> {
                    afterOnScreenShot();
                    LogUtil.reportLoganWithTag(TAG, "截屏分享截图失败", throwable);
                });
    }

    /**
     * 疑似截屏（无存储权限，不能确认媒体文件）：只上报截屏行为
     */
    @Override
    public void onSuspectedScreenShot() {
        UserBehaviorManager.getInstance().reportScreenSnapEvent(getUserBehaviorEventData(), false);
    }

    /**
     * 申请读取存储权限，结果回调给截屏监听
     */
    @Override
    public void requestReadStoragePermission(ScreenShotHelper.PermissionCallback callback) {
        // From TIRAMISU on, READ_MEDIA_IMAGES is requested; below it, READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Already granted: the callback is notified at once and nothing is stored.
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.notifyScreenShot(this);
            return;
        }
        // Only one callback is held, so a later request before the result replaces the earlier
        // one.
        storagePermissionCallback = callback;
        requestPermissions(new String[]{permission}, REQUEST_CODE_READ_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_READ_STORAGE || storagePermissionCallback == null) {
            return;
        }
        // Cleared before notifying, so the callback runs once and a repeated result for this code
        // returns at the check above.
        ScreenShotHelper.PermissionCallback callback = storagePermissionCallback;
        storagePermissionCallback = null;
        // Only the first result is read since one permission was requested; an empty result array
        // counts as denied and leads to a suspected screenshot.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.notifyScreenShot(this);
        } else {
            callback.notifySuspectedScreenShot(this);
        }
    }

    public void showLoading() {
        // No dialog is shown on a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Built once and reused: it can be cancelled with back but not by touching outside.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.LoadingDialog);
            loadingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_loading, null));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
