/*
 * Activity that shows a blocking dialog chosen by a string extra; only the device-exception type
 * is handled, and any other value finishes at once. open() starts it with the type extra, and
 * onCreate stores that extra in dialogType, which onResume and the back-press check consult. For
 * device-exception, neither back nor a tap on the scrim closes it; it closes itself on resume once
 * developer mode is off, such as after returning from the developer settings screen its button
 * opens.
 */
package com.meituan.like.android.common.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.utils.DeviceInfoUtil;
import com.meituan.like.android.common.utils.LogUtil;

/**
 * 通用弹框
 */
public class CommonDialogActivity extends BaseActivity {

  public static final String KEY_DIALOG_TYPE = "dialog_type";

  // 设备异常悬浮窗
  public static final String DIALOG_TYPE_DEVICE_EXCEPTION = "device_exception";

  /**
   * Set in onCreate from the intent; null when the extra is absent, which leads to an immediate
   * finish.
   */
  private String dialogType;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 获取弹框类型
    dialogType = getIntent().getStringExtra(KEY_DIALOG_TYPE);

    View dialogView;
    LayoutInflater layoutInflater = LayoutInflater.from(this);

    // 根据弹框类型获取弹框布局
    if (DIALOG_TYPE_DEVICE_EXCEPTION.equals(dialogType)) {
      dialogView = createDeviceExceptionDialog(layoutInflater);
    } else {
      // Missing or unknown type leaves nothing to show; the return is needed because dialogView is
      // unassigned on this path.
      finish();
      return;
    }

    // 设置内容布局
    setContentView(dialogView);
  }

  @Override
  public void onResume() {
    super.onResume();
    //  开发者模式关闭
    if (DIALOG_TYPE_DEVICE_EXCEPTION.equals(dialogType)) {
      // Checked on every resume, so coming back with developer mode turned off closes the dialog,
      // while it stays open as long as the mode remains on.
      if (!DeviceInfoUtil.isDeveloperModeEnabled(this)) {
        finish();
      }
    }
  }

  /**
   * 创建设备异常提示弹框
   */
  private View createDeviceExceptionDialog(LayoutInflater inflater) {
    View deviceExceptionDialogView = inflater.inflate(R.layout.activity_device_exception_dialog, null);
    // 蒙层 view
    View rootView = deviceExceptionDialogView.findViewById(R.id.root_view);
    // 去关闭开发者模式
    View toCloseDeveloperMode = deviceExceptionDialogView.findViewById(R.id.to_close_developer_mode);

    // 消费蒙层点击，不做处理
    rootView.setOnClickListener(v -> {

    });

    // 去关闭开发者模式
    toCloseDeveloperMode.setOnClickListener(v -> {
      // Opens system developer options; a device without that screen throws
      // ActivityNotFoundException, which is reported instead of crashing.
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
      try {
        startActivity(intent);
        // Logged only after startActivity returns without throwing.
        LogUtil.reportLoganWithTag("CommonDialogActivity", "createDeviceExceptionDialog OnClick");
      } catch (ActivityNotFoundException e) {
        String error = String.valueOf(e);
        LogUtil.reportRaptor(CommonDialogActivity.class, "CommonDialogActivity", "ActivityNotFoundException exception: " + error);
      }
    });

    return deviceExceptionDialogView;
  }

  /**
   * Failures of any kind are caught and logged, so callers get no signal that the dialog was not
   * shown.
   */
  public static void open(Activity activity, String dialogType) {
    try {
      Intent intent = new Intent(activity, CommonDialogActivity.class);
      // 弹框类型
      intent.putExtra(KEY_DIALOG_TYPE, dialogType);
      activity.startActivity(intent);
    } catch (Exception e) {
      String error = String.valueOf(e);
      LogUtil.reportLoganWithTag("CommonDialogActivity", "open exception: " + error);
    }
  }

  /**
   * Back is swallowed for device-exception, leaving turning developer mode off as the only exit;
   * every other type allows normal back.
   */
  private boolean isEnableBackPressed() {
    if (DIALOG_TYPE_DEVICE_EXCEPTION.equals(dialogType)) {
      return false;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    if (isEnableBackPressed()) {
      super.onBackPressed();
    }
  }
}
