/*
 * Decides whether to show the app-rating dialog and finds an app store to send the user to.
 * tryToShowAppReviewDialog first checks that a minimum interval has passed since the last showing,
 * whose time is stored in CIPStorage. It then builds Intents for several vendor stores and takes
 * the first one the system can resolve. Only then does it record the current time and start
 * UserReviewDialogActivity with that Intent. The interval and a round count come from Horn config,
 * each with a built-in default, and getInstance hands out one shared instance.
 */
package com.meituan.like.android.common.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 用户评价管理器
 */

public class UserReviewManager {
    private static final String TAG = "AppReviewManager";
    // OPPO 应用商店
    private static final String OPPO_MARKET = "com.heytap.market";
    private static final String OPPO2_MARKET = "com.oppo.market";
    // 华为 按照应用包名来跳应用详情。
    private static final String HUAWEI_MARKET = "com.huawei.appmarket";
    // 荣耀商店
    private static final String HONOR_MARKET = "com.hihonor.appmarket";
    // 小米应用商店
    private static final String XIAOMI_MARKET = "com.xiaomi.market";
    // vivo 应用商店应用
    private static final String VIVO_MARKET = "com.bbk.appstore";
    // 应用宝
    private static final String YYB_MARKET = "com.tencent.android.qqdownloader";
    // 默认应用商店。通过协议 market://details?id=应用包名 调起能调起的
    private static final String DEFAULT_MARKET_SCHEME_PREFIX = "market://details?id=";
    /**
     * Created lazily by getInstance on its first call.
     */
    private static UserReviewManager instance;
    // 上次弹出弹窗的时间的存储 key
    private static final String DIALOG_LAST_SHOW_TIME = "dialog_last_show_time";
    // 用户评论弹窗间隔默认值，30 天
    private static final long DIALOG_INTERVAL = 30L * 24 * 60 * 60 * 1000;
    // 弹窗间隔的 Horn 配置 key
    private static final String HORN_KEY_DIALOG_INTERVAL = "user_review_dialog_interval";
    // 弹窗触达轮次的 Horn 配置 key
    private static final String HORN_KEY_DIALOG_ROUND = "user_review_dialog_round";
    // 弹窗触达的轮次配置默认值
    private static final int DEFAULT_DIALOG_ROUND = 10;

    private UserReviewManager() {
    }

    /**
     * 查到当前可用的应用商店 Intent
     */
    private Intent getAppMarketIntent(@NonNull Context context) {
        // 按以下顺序返回第一个可响应的应用商店 Intent：
        // 华为、荣耀、小米、OPPO、vivo、应用宝
        List<Intent> intents = new ArrayList<>();
        intents.add(getHuaweiAppDetailIntent(context));
        intents.add(getHuaweiMarketIntent(context));
        intents.add(getHonorMarketIntent(context));
        intents.add(getXiaomiMarketIntent(context));
        intents.add(getOppoReviewIntent(context));
        intents.add(getOppoMarketIntent(context));
        intents.add(getOppo2MarketIntent(context));
        intents.add(getVivoMarketIntent(context));
        intents.add(getYybMarketIntent(context));
        // Returns the first candidate that resolves to an activity; returns null when none
        // resolve, which makes the caller skip the dialog.
        for (Intent intent : intents) {
            if (isIntentAvailable(context, intent)) {
                // The OPPO comment Intent has no package set, so if it is the match this logs
                // null.
                LogUtil.reportLoganWithTag(TAG, "找到符合要求的应用市场, 包名为: " + intent.getPackage());
                return intent;
            }
        }
        return null;
    }

    /**
     * 小米应用商店的评级 Intent
     */
    private Intent getXiaomiMarketIntent(@NonNull Context context) {
        Uri uri = Uri.parse(DEFAULT_MARKET_SCHEME_PREFIX + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK makes the store open in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(XIAOMI_MARKET);
        return intent;
    }

    /**
     * 华为应用商店的评级 Intent
     */
    private Intent getHuaweiMarketIntent(@NonNull Context context) {
        Uri uri = Uri.parse(DEFAULT_MARKET_SCHEME_PREFIX + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(HUAWEI_MARKET);
        return intent;
    }

    /**
     * 华为应用商店应用内详情页
     */
    private Intent getHuaweiAppDetailIntent(@NonNull Context context) {
        Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
        intent.setPackage(HUAWEI_MARKET);
        intent.putExtra("APP_PACKAGENAME", context.getPackageName());
        return intent;
    }

    /**
     * 检查某个应用商店是否可用。
     *
     * @param context Context
     * @param intent  意图
     * @return 应用商店可用与否
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        // resolveActivity returns null when no installed activity matches, that is when the store
        // is absent or does not handle this Intent.
        return context != null && intent != null &&
                intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static UserReviewManager getInstance() {
        // Creates the instance on first use; later calls return the same one.
        if (instance == null) {
            instance = new UserReviewManager();
        }
        return instance;
    }

    /**
     * 荣耀应用商店。
     */
    private Intent getHonorMarketIntent(@NonNull Context context) {
        Uri uri = Uri.parse(DEFAULT_MARKET_SCHEME_PREFIX + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(HONOR_MARKET);
        return intent;
    }

    /**
     * OPPO 应用商店。
     */
    private Intent getOppoMarketIntent(@NonNull Context context) {
        Uri uri = Uri.parse(DEFAULT_MARKET_SCHEME_PREFIX + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(OPPO_MARKET);
        return intent;
    }

    /**
     * OPPO 应用商店。
     */
    private Intent getOppo2MarketIntent(@NonNull Context context) {
        Uri uri = Uri.parse(DEFAULT_MARKET_SCHEME_PREFIX + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(OPPO2_MARKET);
        return intent;
    }

    /**
     * vivo 应用商店。
     */
    private Intent getVivoMarketIntent(@NonNull Context context) {
        Uri uri = Uri.parse(DEFAULT_MARKET_SCHEME_PREFIX + context.getPackageName() + "&th_name=need_comment");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(VIVO_MARKET);
        return intent;
    }

    /**
     * 应用宝。
     */
    private Intent getYybMarketIntent(@NonNull Context context) {
        Uri uri = Uri.parse(DEFAULT_MARKET_SCHEME_PREFIX + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(YYB_MARKET);
        return intent;
    }

    /**
     * 发起 OPPO 应用商店评级。
     */
    private Intent getOppoReviewIntent(@NonNull Context context) {
        Uri uri = Uri.parse("oaps://mk/developer/comment?pkg=" + context.getPackageName());
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private long getDialogInterval() {
        // Uses the Horn value when one is configured, otherwise the 30-day default.
        return WowAndroidHornConfigManager.getInstance()
                .getLong(HORN_KEY_DIALOG_INTERVAL, DIALOG_INTERVAL);
    }

    public int getDialogRound() {
        // Round count from Horn, with a default of 10.
        return WowAndroidHornConfigManager.getInstance()
                .getInt(HORN_KEY_DIALOG_ROUND, DEFAULT_DIALOG_ROUND);
    }

    /**
     * 是否还在展示弹窗的间隔时间内? CIPStorage 存储中记录了上次展示弹窗的时间
     *
     * @return true: 还在展示弹窗的间隔时间内, false: 已过间隔时间
     */
    private boolean isWithinInterval() {
        // With no stored time the default 0 makes the difference the full epoch time, far beyond
        // any interval, so the first showing is allowed.
        long lastShowTime = CIPStorageUtil.getInstance().getLong(DIALOG_LAST_SHOW_TIME, 0L);
        // Example: a showing 10 days ago gives 864,000,000 ms, below 2,592,000,000, so this
        // returns true and the dialog is skipped. At exactly 30 days the difference equals the
        // interval and the result is false.
        return System.currentTimeMillis() - lastShowTime < getDialogInterval();
    }

    /**
     * 尝试展示用户评价弹窗, 内部会校验是否满足弹窗的间隔时间
     *
     * @param context      Android 上下文
     * @param fromPageCid  发起弹窗的页面 cid
     */
    public void tryToShowAppReviewDialog(Context context, String fromPageCid) {
        if (context == null) {
            LogUtil.reportLoganWithTag(TAG, "展示用户评价弹窗失败, context is null");
            return;
        }
        // The interval is checked before searching for stores, so within the interval no Intents
        // are built.
        if (isWithinInterval()) {
            LogUtil.reportLoganWithTag(TAG, "弹窗时间未超过间隔, 本次不弹");
            return;
        }
        Intent appMarketIntent = getAppMarketIntent(context);
        if (appMarketIntent == null) {
            LogUtil.reportLoganWithTag(TAG, "展示用户评价弹窗失败, 未找到可用的应用市场");
            return;
        }
        // The time is recorded only after a store was found, so a device with no usable store does
        // not start a new interval. It is written before the activity is started.
        CIPStorageUtil.getInstance().setLong(DIALOG_LAST_SHOW_TIME, System.currentTimeMillis());
        UserReviewDialogActivity.start(context, appMarketIntent, fromPageCid);
    }
}
