/*
 * Writes log lines for the interest page: one when the user skips, and one per submit with the
 * error flag and the request's gender, interests and source.
 */
package com.meituan.like.android.userinterest;

import com.meituan.like.android.common.network.modules.userinterest.SubmitUserInterestRequest;
import com.meituan.like.android.common.utils.LogUtil;

/**
 * 用户兴趣偏好提交日志
 */
public class UserInterestSubmitLog {

    private static final String TAG = "UserInterestSubmit";

    public static void logSkip() {
        LogUtil.reportLoganWithTag(TAG, "用户跳过兴趣偏好设置");
    }

    public static void logSubmit(SubmitUserInterestRequest request, boolean isError) {
        // A null request still gets a line with the error flag, and the early return keeps the
        // getters below from being called on null.
        if (request == null) {
            LogUtil.reportLoganWithTag(TAG, "提交兴趣偏好, request为空, isError = " + isError);
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "提交兴趣偏好, isError = " + isError + ", gender = " + request.getGender()
                + ", interests = " + request.getInterests() + ", source = " + request.getPreferenceEditSource());
    }
}
