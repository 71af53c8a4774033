/*
 * Router screen that finishes itself once its base class reports dispatch finished. It opts out of
 * automatic page views and turns off cold launch speed measurement after base creation.
 */
package com.meituan.like.android.router;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meituan.like.android.common.utils.ColdLaunchMonitor;

/**
 * 路由分发完成后会立即Finish自身
 */
public class RouterActivity extends BaseRouterActivity {

  @Override
  public boolean disableAutoPV() {
    return true;
  }

  @Override
  public void onDispatchFinished() {
    super.onDispatchFinished();
    finish();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 关闭冷启动测速
    ColdLaunchMonitor.getInstance().disableLaunchSpeedMeter();
  }
}
