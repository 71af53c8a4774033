/*
 * Each report method writes one log line tagged with the bean's business name; only logClickEvent
 * goes to the statistics SDK, and only once that SDK is initialized.
 */
package com.sankuai.android.share.util;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.interfaces.ShareTypes;

import java.util.Map;

/**
 * The share's business names and its reports: share actions and results go to the share log, click events to
 * the statistics SDK.
 */
public final class BackgroundNames {

    private BackgroundNames() {
    }

    public static String getBgName(ShareBaseBean bean) {
        // Empty when the bean is null or has no name, so log lines read "bg=" with nothing after
        // it rather than "bg=null".
        return bean == null || TextUtils.isEmpty(bean.getBgName()) ? "" : bean.getBgName();
    }

    public static void reportShareAction(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean) {
        ShareLogger.log("share action " + channelType + " bg=" + getBgName(bean));
    }

    public static void reportShareSuccess(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean) {
        ShareLogger.log("share success " + channelType + " bg=" + getBgName(bean));
    }

    public static void reportShareFailure(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean,
            ShareErrorCode errorCode) {
        // errorCode is read without a null check, so a failure needs a code.
        ShareLogger.log("share failure " + channelType + " bg=" + getBgName(bean) + " code=" + errorCode.code
                + " " + errorCode.message);
    }

    public static void logClickEvent(Context context, String bid, String cid, Map<String, Object> valLab) {
        // Before initialization the click is dropped.
        if (Statistics.isInitialized()) {
            // The cid is set on the built event before it is sent.
            StatisticsReporter.reportClick(bid, valLab).setCid(cid).send();
        }
    }
}
