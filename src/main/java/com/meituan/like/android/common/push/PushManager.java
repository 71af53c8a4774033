/*
 * Turns pass-through push JSON into either an in-app banner or a system notification, and reports
 * notification-permission status and push-click analytics. onReceivePushMessage parses and filters
 * the message, builds a PassThroughNotificationEntity, then calls publishInAppNotification when
 * the app is in the foreground or publishSystemNotification otherwise. The in-app path falls back
 * to the system path when it has no usable top activity or content view. The system path may first
 * load a large image with Glide and then hands off to sendSystemNotification. Persistent storage
 * holds the last known permission status and the last daily report date, which
 * reportNotificationStatusIfNeed and its report helpers read and update.
 */
package com.meituan.like.android.common.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dianping.base.push.pushservice.PushChannelManager;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.notification.PassThroughNotificationEntity;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.view.CallNotificationView;
import com.meituan.like.android.common.view.InAppNotificationView;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.chatviewpager.SwipeChatPageActivity;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;
import com.sankuai.xm.base.lifecycle.LifecycleManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送管理类
 * 负责处理透传 + 自渲染推送消息
 */
public class PushManager {

    private static final String TAG = "PushManager";
    /**
     * Created lazily by getInstance on first use and then reused for every later call.
     */
    private static PushManager instance;

    // 默认通知渠道
    private static final String CHANNEL_ID = "WowNotificationChannel";
    // 默认通知渠道名称
    private static final String DEFAULT_CHANNEL_NAME = "默认渠道";
    // 默认通知渠道描述
    private static final String DEFAULT_CHANNEL_DESCRIPTION = "Wow发送的所有通知";
    // 默认通知组
    private static final String DEFAULT_NOTIFICATION_GROUP = "wow_default_notification_group";

    // Cip 存储当前通知开启状态的枚举值 Key
    private static final String CIP_KEY_NOTIFICATION_STATUS = "push_manager_notification_status";
    /**
     * Holds the yyyy-MM-dd string of the last day on which the daily status event was sent.
     */
    private static final String CIP_KEY_NOTIFICATION_STATUS_REPORT_DATE = "push_manager_notification_status_report_date";

    // 通知开启状态
    private static final int NOTIFICATION_PERMISSION_ENABLE = 0;
    private static final int NOTIFICATION_PERMISSION_UNABLE = 1;
    /**
     * Used only as the read default when no status is stored yet, so the first check is not
     * reported as a change.
     */
    private static final int NOTIFICATION_PERMISSION_UNKNOWN = -1;

    // 参数 Key
    public static final String PARAM_KEY_PUSH_STRATEGY_TYPE = "pushStrategyType";
    /**
     * Appended as "true" to a push click URI once its click event is sent, so a later pass over
     * the same URI does not report it again.
     */
    public static final String PARAM_KEY_LX_EVENT_REPORTED = "lxEventReported";

    /**
     * Private so that instances come only from getInstance.
     */
    private PushManager() {

    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Does nothing but log when notifications are disabled or the context is null. Without an
     * image URL it sends at once. Otherwise the notification is sent from the Glide callback, so
     * it appears only once loading finishes. Success passes the bitmap and failure passes null, so
     * the notification is still shown when the image cannot be loaded.
     */
    private void publishSystemNotification(final Context context, final PassThroughNotificationEntity entity) {
        if (isNotificationEnabled(context)) {

            if (TextUtils.isEmpty(entity.getImageUrl())) {
                // 直接发通知,不加载大图
                sendSystemNotification(context, entity, null);
            } else {
                // The load is asynchronous, so this method returns before the notification exists.
                Glide.with(context)
                        .load(entity.getImageUrl())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable drawable) {
                                // 加载大图异常 发送通知
                                sendSystemNotification(context, entity, null);
                                LogUtil.reportLoganWithTag(TAG, "publishInAppNotification 加载大图异常, error = " + e.getMessage());
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // 发送通知
                                sendSystemNotification(context, entity, resource);
                                LogUtil.reportLoganWithTag(TAG, "publishInAppNotification 加载大图 onResourceReady");
                            }
                        });
            }
        } else {
            LogUtil.reportLoganWithTag(TAG, "通知功能未开启, 不发送通知");
        }
    }

    /**
     * 上报当前用户状态(开启/禁用)
     */
    private void reportNotificationStatus(int status) {
        // One-entry map; the status is sent as a string, e.g. 1 becomes "1".
        Map<String, Object> val_lab = new HashMap<>(1);
        val_lab.put("notification_status", String.valueOf(status));

        // Sent for every stored status change, including the first time a status is recorded.
        StatisticsUtils.viewEvent(this,
                "b_smartassistant_pr4ixord_mv",
                "c_smartassistant_mv7zzlk6",
                StatisticsUtils.createValLab(val_lab));
    }

    /**
     * 上报用户通知状态变化
     */
    private void reportNotificationStatusChanged(int status) {
        Map<String, Object> val_lab = new HashMap<>(1);
        val_lab.put("notification_status", String.valueOf(status));

        StatisticsUtils.viewEvent(this,
                "b_smartassistant_fhystvir_mv",
                "c_smartassistant_mv7zzlk6",
                StatisticsUtils.createValLab(val_lab));
    }

    /**
     * 每日上报用户通知状态(开启/禁用)
     */
    private void reportNotificationStatusEveryDay(int status) {

        // When no date is stored yet, this default never matches a formatted date, so the first
        // call reports.
        String reportDate = CIPStorageUtil.getInstance().getString(CIP_KEY_NOTIFICATION_STATUS_REPORT_DATE, "");

        // The day is taken in the device's default time zone and locale, so "once a day" follows
        // the local calendar.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        if (!currentDate.equals(reportDate)) {

            // The date is written before the event is sent, so the day counts as reported even if
            // sending the event throws.
            CIPStorageUtil.getInstance().setString(CIP_KEY_NOTIFICATION_STATUS_REPORT_DATE, currentDate);

            // 每天只上报一次
            Map<String, Object> val_lab = new HashMap<>(1);
            val_lab.put("notification_status", String.valueOf(status));

            StatisticsUtils.viewEvent(this,
                    "b_smartassistant_50a23nn8_mv",
                    "c_smartassistant_mv7zzlk6",
                    StatisticsUtils.createValLab(val_lab));
        }
    }

    /**
     * Builds and posts the notification. Any exception, for example from a missing system service,
     * is caught and logged, and then no notification is posted and no shown-report is made.
     */
    private void sendSystemNotification(Context context, PassThroughNotificationEntity entity, Bitmap bitmap) {
        try {
            String url = entity.getUrl();
            // 如果是语音通话通知,则不发送系统通知
            if (!TextUtils.isEmpty(url) && url.contains("wow://www.meituan.com/call")) {
                return;
            }
            // 创建通知渠道
            // Android 8 开始需要设置渠道
            // 此处可以给每个类型的消息创建不同的渠道以实现不同的通知样式和处理方式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an ID that already exists is allowed, so repeating this
                // on every send needs no earlier setup call.
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(DEFAULT_CHANNEL_DESCRIPTION);
                channel.setShowBadge(true);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            // The empty check runs after the call check, so a missing URL can never be treated as
            // a call.
            if (TextUtils.isEmpty(url)) {
                // 如果url为空,则默认跳转到首页发现tab
                url = "wow://www.meituan.com/main?tab=discover";
            }

            // 点击通知后跳转到指定页面
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The raw JSON travels with the click intent so that the opened page can read the
            // original push.
            intent.putExtra("pushOriginalMessage", entity.getOriginalMessage());
            // The notification id is the request code, so each shown notification keeps its own
            // PendingIntent and extras; FLAG_UPDATE_CURRENT refreshes a replaced one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    entity.getNotificationId(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 创建通知
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    // 设置小图标 必须设置, 否则消息不显示
                    .setSmallIcon(com.meituan.like.android.R.mipmap.ic_launcher)
                    .setContentTitle(entity.getTitle())
                    .setContentText(entity.getContent())
                    .setWhen(System.currentTimeMillis())
                    .setTicker(entity.getContent())
                    // 点击后自动清除通知
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    // 设置该通知优先级
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    // 振动、灯光 使用默认效果
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                    // 设置通知组
                    .setGroup(DEFAULT_NOTIFICATION_GROUP)
                    // 指定通知所属的类别
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setNumber(1);

            // Keyed on the URL rather than the bitmap: when the Glide load failed, bitmap is null
            // here and no large icon is shown.
            if (!TextUtils.isEmpty(entity.getImageUrl())) {
                // 如果有大图参数, 则需要设置大图
                builder.setLargeIcon(bitmap);
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // Posting with an id that is already shown replaces that notification, so pushes
            // sharing a channel value or pushmsgid overwrite one another.
            notificationManager.notify(entity.getNotificationId(), builder.build());

            // Only reached after notify returns without throwing, so the push SDK is told about
            // notifications that were actually posted.
            PushChannelManager.reportNotificationShown(context, entity.getOriginalMessage());

        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "publishSystemNotification 异常, error = " + e.getMessage());
        }
    }

    /**
     * 判断应用通知栏开关是否打开
     *
     * @param context 上下文
     * @return true: 已打开 false: 未打开
     */
    public boolean isNotificationEnabled(Context context) {
        // A null context counts as disabled, so publishSystemNotification then sends nothing.
        if (context == null) {
            return false;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 跳转至应用通知设置页
     *
     * @param context 上下文
     */
    public void jumpToNotificationSettings(Context context) {
        Intent intent = new Intent();
        // Both branches use the same action and differ only in extras: from Android O the platform
        // package extra is used, and before that the "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // Needed because the context may be the application rather than an Activity, and starting
        // an activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 处理透传推送消息
     * （这里是自渲染推送消息的入口函数）
     */
    public void onReceivePushMessage(Context context, String message) {

        // Entry point for self-rendered pushes; empty messages are logged and dropped before any
        // parsing.
        if (TextUtils.isEmpty(message)) {
            LogUtil.reportLoganWithTag(TAG, "onReceivePushMessage 处理异常, message为空");
            return;
        }

        // Teenager mode suppresses every push, both in-app and system.
        if (TeenagerModeHelper.isOpenedTeenagerMode(context)) {
            LogUtil.reportLoganWithTag(TAG, "青少年模式开启");
            return;
        }

        try {
            LogUtil.reportLoganWithTag(TAG, "收到透传消息: " + message);
            JSONObject jsonObject = new JSONObject(message);
            String title = jsonObject.optString("title", "");
            String content = jsonObject.optString("content", "");
            String url = jsonObject.optString("url", "");
            // 有效时间 13位时间戳 为0则永久有效
            long expired = jsonObject.optLong("expired", 0);
            // Expiry is in epoch milliseconds: with expired=1000 and a current time of 2000 the
            // push is dropped, and expired=0 never expires.
            if (expired > 0 && System.currentTimeMillis() > expired) {
                LogUtil.reportLoganWithTag(TAG, "onReceivePushMessage, 但是消息已过期, expired = " + expired);
                return;
            }
            // channel 有该参数值 作为 notificationId   无则取 pushmsgid 的 hashcode
            int id = jsonObject.optInt("channel", 0);
            if (id == 0) {
                id = jsonObject.optString("pushmsgid", "").hashCode();
            }
            String btnTxt = "";
            String imageUrl = "";
            // 可选参数
            JSONObject extra = jsonObject.optJSONObject("extra");
            // "extra" is optional; without it there is no button text and no large image, so the
            // system path skips Glide.
            if (extra != null) {
                btnTxt = extra.optString("buttonText", "");
                imageUrl = extra.optString("largeIcon", "");
            }
            PassThroughNotificationEntity entity = new PassThroughNotificationEntity();
            entity.setOriginalMessage(message);
            entity.setTitle(title);
            entity.setContent(content);
            entity.setImageUrl(imageUrl);
            entity.setUrl(url);
            entity.setButtonText(btnTxt);
            entity.setNotificationId(id);

            // Foreground state decides the path; the in-app path can still fall back to a system
            // notification.
            if (LifecycleManager.getInstance().isAppForeground()) {
                // 如果在前台，优先展示应用内推送
                publishInAppNotification(context, entity);
            } else {
                // 如果在后台，则发送系统通知
                publishSystemNotification(context, entity);
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "onReceivePushMessage Json 转换异常, error = " + e.getMessage());
        }
    }

    /**
     * 发送应用内推送
     */
    public void publishInAppNotification(final Context context, final PassThroughNotificationEntity entity) {

        // A null entity is logged and dropped here; onReceivePushMessage itself always passes a
        // non-null entity.
        if (entity == null) {
            LogUtil.reportLoganWithTag(TAG, "publishInAppNotification 异常, entity 为空");
            return;
        }

        Activity topActivity = AppLifecycle.getInstance().getTopActivity();

        // With no live top activity there is nothing to attach a banner to, so the system
        // notification is used instead.
        if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
            LogUtil.reportLoganWithTag(TAG, "publishInAppNotification 异常, topActivity 为空或已关闭");
            // 降级发送系统通知
            publishSystemNotification(context, entity);
            return;
        }

        // Suppresses a push that leads to the chat already open. Matching is by substring: the URL
        // must contain "/chat" and the current agentId anywhere in it.
        if (topActivity instanceof ChatPageActivity || topActivity instanceof SwipeChatPageActivity) {
            // The cast requires both chat page classes to be BaseActivity subclasses.
            AgentInfo agentInfo = ((BaseActivity) topActivity).getAgentInfoForSharing();
            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.agentId)) {
                // Activity是Agent对话页, 过滤掉相同的Scheme推送
                String scheme = entity.getUrl();
                if (scheme != null && scheme.contains("/chat") && scheme.contains(agentInfo.agentId)) {
                    LogUtil.reportLoganWithTag(TAG, "publishInAppNotification, 目前跳转页就是当前所在页面, 不跳转");
                    return;
                }
            }
        }

        // The banner is attached to the activity's content container, which must be a ViewGroup.
        View rootView = topActivity.findViewById(android.R.id.content);
        if (!(rootView instanceof ViewGroup)) {
            LogUtil.reportLoganWithTag(TAG, "publishInAppNotification 异常, rootView 为空或非 ViewGroup");
            // 降级发送系统通知
            publishSystemNotification(context, entity);
            return;
        }

        try {

            // For call URLs nothing is shown while VoiceCallActivity is on top; otherwise a call
            // banner is shown in place of the normal banner.
            if (entity.getUrl() != null && entity.getUrl().contains("wow://www.meituan.com/call")) {
                // 如果是通话Call，则不展示InAppNotification
                if (topActivity instanceof VoiceCallActivity) {
                    LogUtil.reportLoganWithTag(TAG, "publishInAppNotification topActivity is VoiceCallActivity");
                } else {
                    LogUtil.reportLoganWithTag(TAG, "publishCallNotification...");
                    // A new view is created for every push, each built from the top activity's
                    // context.
                    CallNotificationView callNotificationView = new CallNotificationView(rootView.getContext());
                    callNotificationView.show((ViewGroup) rootView, entity);
                }
            } else {
                LogUtil.reportLoganWithTag(TAG, "publishInAppNotification...");
                InAppNotificationView inAppNotificationView = new InAppNotificationView(rootView.getContext());
                inAppNotificationView.show((ViewGroup) rootView, entity);
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "publishInAppNotification 异常, error = " + e.getMessage());
        }
    }

    /**
     * 通知状态变化上报
     */
    public void reportNotificationStatusIfNeed() {
        // Returns NOTIFICATION_PERMISSION_UNKNOWN when no status has been stored yet.
        int notificationStatus = CIPStorageUtil.getInstance().getInteger(CIP_KEY_NOTIFICATION_STATUS, NOTIFICATION_PERMISSION_UNKNOWN);

        int status;
        if (!isNotificationEnabled(MainApplication.getAppContext())) {
            status = NOTIFICATION_PERMISSION_UNABLE;
        } else {
            status = NOTIFICATION_PERMISSION_ENABLE;
        }

        // If the stored value is 0 and notifications are now off (1), both a change event and a
        // status event are sent and 1 is stored. On the first run the stored value is -1, so only
        // the status event is sent.
        if (notificationStatus != status) {
            if (notificationStatus != NOTIFICATION_PERMISSION_UNKNOWN) {
                reportNotificationStatusChanged(status);
            }
            CIPStorageUtil.getInstance().setInteger(CIP_KEY_NOTIFICATION_STATUS, status);
            reportNotificationStatus(status);
        }

        // Runs on every call whether or not the status changed, and sends at most one event per
        // local day.
        reportNotificationStatusEveryDay(status);
    }


    /**
     * 上报系统推送通知点击
     */
    public Uri reportSystemNotificationClickIfNeed(Uri uri) {

        try {
            // Each exit path returns a URI: the original one, or a copy with the extra query
            // parameters.
            if (uri == null) return uri;

            String pushStrategyType = uri.getQueryParameter(PARAM_KEY_PUSH_STRATEGY_TYPE);
            String utm_source = uri.getQueryParameter("utm_source");
            // A URI counts as a push click when pushStrategyType is non-empty or utm_source is
            // exactly "out-push".
            boolean isPush = !TextUtils.isEmpty(pushStrategyType) || "out-push".equals(utm_source);

            String lxEventReported = uri.getQueryParameter(PARAM_KEY_LX_EVENT_REPORTED);
            // Non-push URIs and URIs already marked "true" come back unchanged. For all others the
            // click is reported once and a copy is returned carrying lxEventReported=true and
            // pageSource=Out-Push.
            if (!isPush || "true".equals(lxEventReported)) {
                // 不是推送消息或者已经上报过
                return uri;
            }

            Map<String, Object> val_lab = new HashMap<>(1);
            // The strategy type is null when only utm_source qualified the URI, so the reported
            // value may be null.
            val_lab.put("push_strategy_type", pushStrategyType);

            StatisticsUtils.clickEvent(this,
                    "b_smartassistant_txxetl24_mc",
                    "c_smartassistant_mv7zzlk6",
                    StatisticsUtils.createValLab(val_lab));

            // 返回带上已经上报的标志参数
            return uri.buildUpon()
                    .appendQueryParameter(PARAM_KEY_LX_EVENT_REPORTED, "true")
                    // 打上外跳推送的 pageSource: Out-Push
                    .appendQueryParameter("pageSource", "Out-Push").build();
        } catch (Exception e) {
            // When parsing or reporting throws, the original URI is returned unchanged by the
            // final return.
            LogUtil.reportLoganWithTag(TAG, "上报系统通知点击事件异常, error = " + e.getMessage());
        }

        return uri;
    }

}
