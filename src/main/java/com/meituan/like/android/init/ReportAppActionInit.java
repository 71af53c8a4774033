/*
 * Reports an app_launch action at startup. It fills a request with the device uuid, the action
 * name and the current wall-clock time in milliseconds. It then sends the request through the
 * business API on the io scheduler and only logs the outcome.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.network.modules.action.ReportAppActionRequest;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.android.mmpaas.MmpaasParams;

import rx.schedulers.Schedulers;

/**
 * 启动时上报设备行为数据（POST /app/data/v1/device/action/data/report）。
 */
public class ReportAppActionInit extends AuroraTask {

    private static final String TAG = "ReportAppActionInit";
    private static final String ACTION_APP_LAUNCH = "app_launch";

    @Override
    public void execute(Application application) {
        ReportAppActionRequest request = new ReportAppActionRequest();
        // If the device group has no uuid yet, an empty string is sent as is.
        request.uuid = MmpaasParams.INSTANCE.group("device").get("uuid", "");
        request.action = ACTION_APP_LAUNCH;
        request.timestamp = System.currentTimeMillis();
        // execute returns without waiting for the request. A failure is only logged with its
        // message, and it is neither retried nor rethrown.
        BusinessApiService.getInstance().apis.reportAppEvent(request)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> LogUtil.reportLoganWithTag(TAG, "report app action done"),
                        throwable -> LogUtil.reportLoganWithTag(TAG, "report app action failed: " + throwable.getMessage()));
    }
}
