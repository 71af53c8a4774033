/*
 * Fetches operation popup data and skips it in teenager mode or when its version code matches the
 * last one shown; otherwise it shows the data as an OperationDialogFragment. Non-mp4 types go
 * straight to showOperationDialog. An mp4 resource is first downloaded into the cache; once the
 * download succeeds while a HomeActivity is on top, the manager asks MutualExclusionManager for
 * permission at priority 5 before showing the local file. The version code is stored only after a
 * dialog actually shows, so a failed or rejected display can appear on a later request. dialogRef
 * and downloadListener track the latest dialog and download.
 */
package com.meituan.like.android.home.manager.operation;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.dialog.OperationDialogFragment;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.ConfigStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.manager.dialog.DialogCallbackAdapter;
import com.meituan.like.android.home.manager.dialog.MutualExclusionManager;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.transfer.download.DownloadManager;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 运营弹窗管理模块
 * 负责处理运营弹窗请求、显示及资源下载
 */
public class OperationDialogManager {

    /**
     * 支持的弹窗类型
     */
    public final Set<String> supportedTypes = new HashSet<>();
    /**
     * API服务实例
     */
    public final LikeApis likeApis = BusinessApiService.getInstance().apis;
    /**
     * 当前显示的弹窗
     */
    public WeakReference<OperationDialogFragment> dialogRef;
    /**
     * 资源下载监听器
     */
    public ResourceDownloadListener downloadListener;

    // 单例模式实现
    private OperationDialogManager() {
        // 初始化支持的弹窗类型
        supportedTypes.add("png");
        supportedTypes.add("gif");
        supportedTypes.add("mp4");
        supportedTypes.add("lottie");
    }

    /**
     * 获取实例
     */
    public static OperationDialogManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 请求运营弹窗信息
     *
     * @param activity 宿主Activity
     */
    public void requestOperationInfo(FragmentActivity activity) {
        // Teenager mode suppresses the request entirely; nothing is stored, so the request runs
        // again the next time this is called.
        if (TeenagerModeHelper.isOpenedTeenagerMode(activity)) {
            LogUtil.reportLoganWithTag("OperationDialogManager", "青少年模式开启");
            return;
        }

        // The response is handled on the main thread because it may create and show a fragment.
        likeApis.queryOperationInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> handleOperationResponse(activity, data),
                        OperationDialogManager::logRequestError
                );
    }

    /**
     * 处理运营弹窗响应
     */
    private void handleOperationResponse(FragmentActivity activity, BaseResponse<OperationData> data) {
        // A missing body is reported and dropped.
        if (data == null || data.data == null) {
            LogUtil.reportRaptor(OperationDialogManager.class,
                    "tryStartRequestOperationActivity",
                    "startRequestOperationActivity data == null || data.data == null");
            return;
        }

        OperationData operationData = data.data;
        String newVersionCode = operationData.getVersionCode();
        String historyVersionCode = ConfigStorageUtil.getInstance().getString("operation_version_code", "");

        // 检查版本是否已处理
        if (!TextUtils.isEmpty(historyVersionCode) && historyVersionCode.equals(newVersionCode)) {
            LogUtil.reportLoganWithTag("OperationDialogManager", "startRequestOperationActivity oldVersionCode.equals(newVersionCode)");
            return;
        }

        // Example: a stored "v2" and a new "v2" return above, while a new "v3" reaches here. A
        // null new code never equals a non-empty stored code, so it always proceeds.
        if (operationData.isValid()) {
            // mp4 must be downloaded before display; every other type, including unsupported ones,
            // goes to showOperationDialog, which does its own type check.
            if ("mp4".equals(operationData.getTypeCode())) {
                startResourceDownload(activity, operationData);
            } else {
                showOperationDialog(activity, operationData);
            }
        } else {
            LogUtil.reportLoganWithTag("OperationDialogManager", "startRequestOperationActivity invalid " + operationData);
        }
    }

    /**
     * 开始下载资源
     */
    public final void startResourceDownload(FragmentActivity activity, @NonNull OperationData operationData) {
        // A dead activity or a missing resource stops the download silently.
        if (!ActivityUtils.isActivityAlive(activity) || operationData.getResource() == null) {
            return;
        }

        // 取消之前的下载监听
        if (downloadListener != null) {
            // Only one download listener is kept; the previous one is unregistered so a stale
            // request can no longer show its dialog.
            DownloadManager.getInstance().unregisterListener(downloadListener);
        }

        // 创建新的下载监听器
        downloadListener = new ResourceDownloadListener(activity, operationData);
        DownloadManager.getInstance().registerListener(downloadListener);

        // 构建下载文件路径
        int start = operationData.getResource().lastIndexOf('/');
        // The file name is the text after the last '/'. With no slash, lastIndexOf gives -1 and
        // the whole string is used; a resource ending in '/' falls back to a timestamped mp4 name.
        // Example: "x/y/b.mp4" gives "b.mp4".
        String format = operationData.getResource().substring(start + 1);
        String fileName = TextUtils.isEmpty(format) ? "operation_" + System.currentTimeMillis() + ".mp4" : format;
        // The path is the activity's cache directory, then the operation subfolder, then the
        // derived name.
        File downloadFile = new File(activity.getCacheDir(), "/operation/" + fileName);

        // 启动下载任务
        DownloadManager.getInstance().download(operationData.getResource(), downloadFile.getPath(), 5, true);
    }

    /**
     * 显示运营弹窗
     */
    public void showOperationDialog(@NonNull FragmentActivity activity, @NonNull OperationData operationData) {
        // 验证弹窗类型和资源
        if (!isSupportedType(operationData.getTypeCode()) ||
                TextUtils.isEmpty(operationData.getResource())) {
            LogUtil.reportLoganWithTag("OperationDialogManager", "showOperationDialog params error，OperationData=" + operationData);
            return;
        }

        // 创建弹窗
        OperationDialogFragment operationDialog = OperationDialogFragment.Builder.getInstance()
                .setType(operationData.getTypeCode())
                .setResource(operationData.getResource())
                .setScheme(operationData.getScheme())
                .setLoopCount(operationData.getLoopCount())
                .build();

        // show returns whether the dialog was displayed; the reference is kept either way so that
        // dismissDialog can reach the dialog.
        boolean isShowSuccess = operationDialog.show(activity, "OperationDialog");
        dialogRef = new WeakReference<>(operationDialog);

        if (isShowSuccess) {
            // 上报显示事件
            reportOperationShow(activity);
            ConfigStorageUtil.getInstance().setString("operation_version_code", operationData.getVersionCode());
        }
    }

    /**
     * 关闭当前弹窗
     */
    public void dismissDialog() {
        // Dismisses the last built dialog if it is still alive and stops listening for downloads;
        // the download call itself is not cancelled here, and the downloadListener field is not
        // cleared.
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
        }

        // 取消下载监听
        if (downloadListener != null) {
            DownloadManager.getInstance().unregisterListener(downloadListener);
        }
    }

    /**
     * 上报运营弹窗显示事件
     */
    public void reportOperationShow(FragmentActivity activity) {
        // The event is reported only for BaseActivity hosts, which supply the page cid; any
        // exception is swallowed with a debug log.
        try {
            if (activity instanceof BaseActivity) {
                StatisticsUtils.viewEvent(activity, "b_smartassistant_eznrmwkp_mv", ((BaseActivity) activity).getPageCid());
            }
        } catch (Exception e) {
            LogUtil.logDebug("reportOperationShow");
        }
    }

    /**
     * 判断类型是否支持
     */
    public boolean isSupportedType(String type) {
        // Exact, case-sensitive match against png, gif, mp4 and lottie; null returns false.
        return supportedTypes.contains(type);
    }

    /**
     * 单例持有者
     */
    public static class InstanceHolder {
        public static final OperationDialogManager INSTANCE = new OperationDialogManager();

        public static OperationDialogManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 请求错误日志记录
     */
    public static void logRequestError(Throwable err) {
        LogUtil.reportLoganWithTag("OperationDialogManager", "startRequestOperationActivity Fail, err = " + err);
    }

    /**
     * 资源下载监听器
     */
    public class ResourceDownloadListener implements DownloadOperationListener {
        /**
         * Held weakly so that a pending download does not keep the activity alive.
         */
        private final WeakReference<FragmentActivity> activityRef;
        /**
         * The same instance that success later mutates by replacing its resource with the local
         * file path.
         */
        private final OperationData model;

        public ResourceDownloadListener(FragmentActivity activity, OperationData model) {
            this.model = model;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStateChanged(String url, String filePath, int state) {
        }

        @Override
        public void onProgress(String url, String filePath, int progress) {
        }

        @Override
        public void onFailure(String url, String filePath, int errorCode, String errorMsg) {
            LogUtil.reportLoganWithTag("OperationDialogManager", "ResourceDownloadListener onFailure：" + url + " " + errorMsg);
        }

        @Override
        public void onSuccess(String url, String filePath) {
            // The DownloadManager instance is shared, so completions for other URLs are ignored.
            if (!TextUtils.equals(url, model.getResource())) {
                return;
            }
            // Posted to the main handler because the permission check and display touch the UI;
            // the listener unregisters itself first so later callbacks no longer reach it.
            UIHandlerUtils.getMainHandler().post(() -> {
                DownloadManager.getInstance().unregisterListener(this);
                Activity currentActivity = AppLifecycle.getInstance().getTopActivity();
                // The dialog shows only if the original activity is alive and the top activity is
                // a HomeActivity; otherwise the downloaded file goes unused.
                if (!ActivityUtils.isActivityAlive(activityRef.get()) ||
                        !(currentActivity instanceof HomeActivity)) {
                    return;
                }

                // 尝试显示弹窗
                MutualExclusionManager.tryShowDialog(5, new DialogCallbackAdapter() {
                    @Override
                    public void success() {
                        // 更新资源路径并显示弹窗
                        model.setResource(filePath);
                        // Checked again because activityRef is weak.
                        if (ActivityUtils.isActivityAlive(activityRef.get())) {
                            showOperationDialog(activityRef.get(), model);
                        }
                    }

                    @Override
                    public void onRejected(float currentDialogPriority) {
                        super.onRejected(currentDialogPriority);
                        // A rejection is only logged; the download is not retried and the version
                        // code stays unrecorded.
                        LogUtil.reportLoganWithTag("OperationDialogManager", "ResourceDownloadListener reject：" + currentDialogPriority);
                    }
                });
            });
        }
    }
}
