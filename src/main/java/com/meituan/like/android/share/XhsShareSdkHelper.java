/*
 * Wraps XhsShareSdk. registerApp sets up the SDK with logging on, the cache cleared after each
 * share and this app's FileProvider authority, and it sets the static registered flag only when
 * registration succeeds. shareImageText turns local file paths into FileProvider URIs, passes the
 * SDK a note holding a title, text and those images, and logs the session id it gets back.
 * setShareCallback installs a listener that logs share results, and clearShareCallback replaces
 * that listener with null.
 */
package com.meituan.like.android.share;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.meituan.like.android.common.utils.LogUtil;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XhsShareSdkHelper {
    /**
     * Set only in the success callback, so a failed or still-pending registration leaves it false,
     * and a later registerApp call registers again. A second call made before the first one
     * succeeds also registers.
     */
    public static boolean registered = false;

    public static void registerApp(Context context) {
        LogUtil.reportLoganWithTag("XhsShareSdkHelper","registerApp isRegister=" + registered);
        if(registered)
            return;
        // 创建并设置XhsShareGlobalConfig实例
        XhsShareGlobalConfig config = new XhsShareGlobalConfig();
        config.setEnableLog(true);
        config.setClearCacheWhenShareComplete(true);
        // Uses the same package-based authority string that getFileUri passes to FileProvider.
        config.setFileProviderAuthority(context.getPackageName() + ".ShareFileProvider");

        XhsShareSdk.registerApp(context, "YOUR_XHS_APP_KEY", config, new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                registered = true;
                LogUtil.logDebug(() -> "registerApp onSuccess: 注册成功！");
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                LogUtil.reportLoganWithTag("XhsShareSdkHelper","registerApp onError: errorCode: " + errorCode + " errorMessage: " + errorMessage + " exception: " + e);
            }

        });
    }

    public static void setShareCallback() {
        XhsShareSdk.setShareCallback(new XhsShareCallback() {

            @Override
            public void onSuccess(String sessionId) {
                LogUtil.reportLoganWithTag("XhsShareSdkHelper","setShareCallback onSuccess sessionId=" + sessionId);
            }

            // Errors delivered here are ignored. Failures are logged through onError2, which
            // reports both the new and the old error code.
            @Override
            public void onError(@NonNull String sessionId, int errorCode, @NonNull String errorMessage, Throwable throwable) {
                // Do nothing
            }

            @Override
            public void onError2(@NonNull String sessionId, int newErrorCode, int oldErrorCode, @NonNull String errorMessage, Throwable throwable) {
                LogUtil.reportLoganWithTag("XhsShareSdkHelper","setShareCallback onError2 sessionId=" + sessionId + " newErrorCode=" + newErrorCode + " oldErrorCode=" + oldErrorCode + " errorMessage=" + errorMessage + " throwable=" + throwable);
            }
        });
    }

    public static void clearShareCallback() {
        // Replaces the listener with null, so share results are no longer logged by this class.
        XhsShareSdk.setShareCallback(null);
    }

    public static void shareImageText(Context context, String title, String desc, List<String> filePaths) {
        XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(title);
        xhsNote.setContent(desc);

        // 分享的本地图片
        List<XhsImageResourceBean> infoList = new ArrayList<>();
        // A null or empty list, or paths that all fail to map, still share a note, just with an
        // empty image list.
        if (filePaths != null && !filePaths.isEmpty()) {
            for (String filePath : filePaths) {
                Uri fileUri = getFileUri(context, filePath);
                // A path that FileProvider cannot map is skipped and logged, and the share goes on
                // without it.
                if (fileUri != null) {
                    infoList.add(new XhsImageResourceBean(fileUri));
                } else {
                    LogUtil.logDebug(() -> "shareImageText not exist");
                }
            }
        }

        XhsImageInfo imageInfo = new XhsImageInfo(infoList);
        xhsNote.setImageInfo(imageInfo);
        // 执行分享动作的地方
        String sessionId = XhsShareSdk.shareNote(context, xhsNote);
        LogUtil.reportLoganWithTag("XhsShareSdkHelper","shareImageText sessionId=" + sessionId);
    }

    /**
     * Returns a content URI for filepath under this app's ShareFileProvider authority. It returns
     * null whenever FileProvider throws, for example for a path outside the provider's configured
     * roots.
     */
    public static Uri getFileUri(Context context, String filepath) {
        File file = new File(filepath);
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ShareFileProvider", file);
        } catch (Exception e) {
            // Do nothing
        }
        return uri;
    }

}
