/*
 * Runs before TitansPermissionUtil requests permissions. Storage requests from a
 * LikeKNBWebViewActivity show that activity's read-storage privacy view and proceed. Camera
 * requests that the privacy guard does not report as positive are taken over: a
 * PermissionDescriptionView is added to the activity's content view, and the request is issued
 * again with an IHookCallback. That callback removes the view and forwards the result to the
 * caller's callback, and the original call is stopped. IHookCallback marks the re-issued request
 * so that its own pass through this hook proceeds instead of looping.
 */
package com.meituan.like.android.common.hook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.sankuai.titans.result.IRequestPermissionCallback;
import com.sankuai.titans.result.TitansPermissionUtil;
import com.sankuai.waimai.manipulator.runtime.ManipulatorResult;

import java.util.List;

public class TitansPermissionUtilHook {
    private static final String TAG = "TitansPermissionUtilHook";

    public static ManipulatorResult<Void> beforeRequestPermissions(Activity activity, List<String> permissions, String moduleName, IRequestPermissionCallback callback) {
        if (permissions == null) {
            return ManipulatorResult.proceed();
        }
        if (permissions.isEmpty()) {
            return ManipulatorResult.proceed();
        }
        // Storage is checked first and returns, so a list with both "Storage" and "Camera" from a
        // LikeKNBWebViewActivity does not get the camera description view.
        if ((permissions.contains("Storage") || permissions.contains("Storage.read"))
                && activity instanceof LikeKNBWebViewActivity) {
            LikeKNBWebViewActivity knbWebViewActivity = (LikeKNBWebViewActivity) activity;
            knbWebViewActivity.showReadStoragePrivacyView();
            return ManipulatorResult.proceed();
        }
        // Hook Camera 权限申请，展示权限说明弹窗
        if (permissions.contains("Camera") && !(callback instanceof IHookCallback)) {
            int checkPermission = Privacy.createPermissionGuard().checkPermission(activity, "Camera", "jcyf-e4b399808a333f25", true);
            // A positive checkPermission result lets the original request proceed, and 0 or below
            // triggers the takeover.
            if (!(checkPermission > 0)) {
                // 创建弹窗
                PermissionDescriptionView descriptionView = new PermissionDescriptionView(activity, 6);
                // 添加弹窗，显示出来
                UIHandlerUtils.runOnUiThread(() -> {
                    try {
                        View decorView = activity.getWindow().getDecorView();
                        ViewGroup content = decorView.findViewById(android.R.id.content);
                        content.addView(descriptionView);
                    } catch (Exception e) {
                        LogUtil.reportLoganWithTag(TAG, "Add descriptionView failed, error = " + e.getLocalizedMessage());
                    }
                });
                // 请求权限
                TitansPermissionUtil.requestPermissions(activity, permissions, moduleName, new IHookCallback() {
                    @Override
                    public void onResult(boolean isExecute, int resultCode) {
                        try {
                            // 移除弹窗
                            ViewGroup parentViewGroup = ((ViewGroup) descriptionView.getParent());
                            // A view that was never added has a null parent, so this line throws
                            // and the error is only logged. The caller's callback below still
                            // runs.
                            parentViewGroup.removeView(descriptionView);
                        } catch (Exception e) {
                            LogUtil.reportLoganWithTag(TAG, "Remove descriptionView failed, error = " + e.getLocalizedMessage());
                        }
                        // 执行回调
                        callback.onResult(isExecute, resultCode);
                    }

                    @Override
                    public void hook() {
                    }
                });
                // 阻断原有逻辑
                return ManipulatorResult.stop();
            }
        }
        return ManipulatorResult.proceed();
    }

    /**
     * 新增回调，用于标记本次请求是从 Hook 发起的请求
     */
    public interface IHookCallback extends IRequestPermissionCallback {
        void hook();
    }

}
