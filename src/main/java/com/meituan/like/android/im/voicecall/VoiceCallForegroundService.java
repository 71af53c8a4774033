/*
 * Keeps a voice call running as a started foreground service, showing an ongoing notification that
 * opens VoiceCallActivity when tapped. onCreate posts the notification at once with a default
 * title, and each onStartCommand posts it again titled with the agent_name extra. Both paths go
 * through startForegroundService, which creates the channel on Android 8.0 and later, builds the
 * notification, and promotes the service. Exceptions are reported through Raptor rather than
 * thrown.
 */
package com.meituan.like.android.im.voicecall;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;

public class VoiceCallForegroundService extends Service {

    private static final String TAG = "VoiceCallForegroundService";

    /**
     * Both onCreate and onStartCommand use this ID, so the later notification replaces the earlier
     * one rather than adding a second.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "WowVoiceCallChannel";
    private static final String DEFAULT_CHANNEL_NAME = "打电话渠道";
    private static final String DEFAULT_CHANNEL_DESCRIPTION = "Wow打电话通知";

    @Override
    public IBinder onBind(Intent intent) {
        // 我们不需要绑定，所以返回 null
        return null;
    }

    @SuppressLint("WrongConstant")
    private void startForegroundService(String title) {
        try {
            int apiVersion = Build.VERSION.SDK_INT;
            // Notification channels exist from Android 8.0; creating one with an existing ID
            // leaves that channel in place.
            if (apiVersion >= Build.VERSION_CODES.O) {
                // 创建通知渠道
                NotificationChannel serviceChannel = new NotificationChannel(
                        CHANNEL_ID,
                        DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                serviceChannel.setDescription(DEFAULT_CHANNEL_DESCRIPTION);
                serviceChannel.setShowBadge(false); // 不显示角标
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);
            }

            // 创建一个Intent来启动通话页
            Intent notificationIntent = new Intent(this, VoiceCallActivity.class);
            // 设置PendingIntent的flag
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // Android 12 and later require a PendingIntent to declare its mutability, so
            // FLAG_IMMUTABLE is added there.
            if (apiVersion >= Build.VERSION_CODES.S) {
                pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, pendingIntentFlags);

            // 创建通知，并关联到Intent
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText("正在语音通话中")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

            try {
                // From Android 11 the service declares media playback and microphone types, so
                // audio capture is allowed while it runs in the foreground.
                if (apiVersion >= Build.VERSION_CODES.R) {
                    // 以媒体播放和麦克风类型的前台服务
                    int foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                        | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                    startForeground(NOTIFICATION_ID, notification, foregroundServiceType);
                } else {
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (Exception e1) {
                // A failure to go foreground is reported separately from failures while building
                // the notification, which the outer catch handles.
                String errMsg = e1.getMessage();
                LogUtil.reportRaptor(VoiceCallForegroundService.class, TAG, "Error starting foreground service 1 " + errMsg);
            }
        } catch (Exception e2) {
            String errMsg = e2.getMessage();
            LogUtil.reportRaptor(VoiceCallForegroundService.class, TAG, "Error starting foreground service 2 " + errMsg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动前台服务
        startForegroundService("Wow");
        LogUtil.reportLoganWithTag(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.reportLoganWithTag(TAG, "onStartCommand");

        try {
            // 从 Intent 中获取 agent_name
            String agentName = null;
            // START_STICKY restarts can pass a null intent, so the name falls back to "Wow".
            if (intent != null) {
                agentName = intent.getStringExtra("agent_name");
            }
            if (TextUtils.isEmpty(agentName)) {
                agentName = "Wow";
            }

            startForegroundService(agentName);
        } catch (Exception e) {
            // 如果有异常不使用 agent name 启动通知
            startForegroundService("Wow");
            String errMsg = e.getMessage();
            LogUtil.reportRaptor(VoiceCallForegroundService.class, TAG, "onStartCommand " + errMsg);
        }

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
