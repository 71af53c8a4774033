package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.like.android.common.utils.CommonUtil;

/**
 * 公共参数：设备 uuid 写入 talmetia device 分组，供网络公共参数与各 SDK 读取。
 */
public class PublicParameterInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        CommonUtil.getUUID(application);
    }
}
