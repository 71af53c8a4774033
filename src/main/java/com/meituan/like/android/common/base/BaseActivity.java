package com.meituan.like.android.common.base;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.like.android.R;

import java.util.Map;
import java.util.UUID;

/**
 * 页面基类：状态栏与导航栏颜色、页面曝光（PV/PD）上报、截屏前后的回调、loading 弹窗。
 * 子类通过 getPageCid 提供页面 cid；disableAutoPV 返回 true 或 cid 为空时不自动上报。
 */
public class BaseActivity extends AppCompatActivity {

    private String pageInfoKey;
    private Dialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(getNavigationBarColor());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!disableAutoPV() && !TextUtils.isEmpty(getPageCid())) {
            manualReportPageView();
        }
    }

    @Override
    public void onPause() {
        if (!disableAutoPV() && !TextUtils.isEmpty(getPageCid())) {
            manualReportPageDisappear();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    public String getPageInfoKey() {
        // 生成一次后复用，同一页面的所有事件使用同一个 key
        if (TextUtils.isEmpty(pageInfoKey)) {
            pageInfoKey = getClass().getName() + "_" + UUID.randomUUID();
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
    }

    public void manualReportPageDisappear() {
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
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isLight) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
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

    public void showLoading() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.LoadingDialog);
            loadingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_loading, null));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
