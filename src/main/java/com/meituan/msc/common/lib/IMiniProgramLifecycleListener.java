/*
 * A base listener whose back-press hook does nothing unless a subclass overrides it.
 */
package com.meituan.msc.common.lib;

import android.content.Intent;

/**
 * app生命周期接口
 */
public class IMiniProgramLifecycleListener {

    public void onBackPressedByUser(String appId, Intent intent) {

    }

}
