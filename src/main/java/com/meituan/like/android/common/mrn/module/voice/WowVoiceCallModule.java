/*
 * Connects a React Native voice-call screen to an Agora RTC engine, the app's data-message channel
 * and a foreground service. JavaScript calls createAgoraEngine to build the engine and join the
 * channel, and registerReceiveMessageListener to forward incoming data records and keep the screen
 * on. destroyAgoraEngine undoes both. The engine's event handler streams volume levels to
 * JavaScript as events, and it tears the engine down after a minute of reconnecting or at once on
 * connection failure. The rtcEngine field and the engineGeneration counter are shared by these
 * calls and by the delayed teardown. The remaining methods relay sounds, vibration, service start
 * and stop, and outgoing call, interrupt and release messages.
 */
package com.meituan.like.android.common.mrn.module.voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.meituan.like.android.R;
import com.meituan.like.android.common.api.IMConnectListener;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.VibrationUtils;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;
import com.meituan.like.android.im.voicecall.VoiceCallForegroundService;
import com.meituan.like.android.im.voicecall.helper.SoundPoolHelper;
import com.meituan.like.android.im.voicecall.helper.VoiceCallHelper;
import com.meituan.like.android.im.voicecall.model.VoiceCallEventData;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.DataClient;
import com.sankuai.xm.im.IMClient;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WowVoiceCallModule extends ReactContextBaseJavaModule {

    private static final String TAG = "WowVoiceCallModule";
    /**
     * Holds the same context the base class gives, so the listeners and sendEvent can emit events
     * to JavaScript.
     */
    private ReactApplicationContext context;
    private RtcEngine rtcEngine;
    /**
     * Pending one-minute timer, started when the connection enters the reconnecting state and
     * cancelled when a state other than reconnecting or failed arrives.
     */
    private Subscription netErrorSubscription;
    /**
     * Incremented by each createAgoraEngine and compared with a snapshot in destroyAgoraEngine's
     * delayed teardown; volatile so a write from the calling thread is seen by that check on the
     * UI thread.
     */
    private volatile int engineGeneration;

    /**
     * Sends each batch of received records as one "onReceiveMessage" event whose payload is the
     * JSON array of the records; the isCache flag and send results are ignored.
     */
    private DataMessageProcessor.IDataMessageListener dataMessageListener =
            new DataMessageProcessor.IDataMessageListener() {
                @Override
                public void onReceiveMessage(List<DataRecord> records, boolean isCache) {
                    sendEvent(context, "onReceiveMessage", new Gson().toJson(records));
                }

                @Override
                public void onSendMessageRes(int msgId, DataRecord record) {
                }
            };

    private IRtcEngineEventHandler rtcEngineEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // Emits one event per speaker: a callback with three speakers emits three
            // "onAudioVolumeIndication" events, and an empty array emits none.
            for (AudioVolumeInfo speaker : speakers) {
                sendEvent(context, "onAudioVolumeIndication", new Gson().toJson(speaker));
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            LogUtil.reportLoganWithTag(TAG, "onConnectionStateChanged: " + state + " " + reason);
            // Trace: reconnecting starts the timer; a connected state within the minute takes the
            // last branch and cancels it; otherwise the timer fires and destroys the engine.
            // Failed destroys immediately without waiting.
            if (state == Constants.CONNECTION_STATE_RECONNECTING) {
                // 断网
                if (netErrorSubscription != null && !netErrorSubscription.isUnsubscribed()) {
                    netErrorSubscription.unsubscribe();
                }
                // Any earlier timer is cancelled first, so repeated reconnecting states restart
                // the full minute. The destroy runs on the main thread.
                netErrorSubscription = Observable.timer(1, TimeUnit.MINUTES)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // 不等了，销毁引擎
                            destroyAgoraEngine();
                        });
            } else if (state == Constants.CONNECTION_STATE_FAILED) {
                // 失败了，销毁引擎
                destroyAgoraEngine();
            } else {
                // 网络自己恢复了
                if (netErrorSubscription != null && !netErrorSubscription.isUnsubscribed()) {
                    netErrorSubscription.unsubscribe();
                }
            }
        }
    };

    /**
     * Returns true only when all three permissions are granted. Below API 34 the two
     * foreground-service permissions do not exist, so only POST_NOTIFICATIONS is checked there.
     */
    private boolean checkForegroundServicePermissions() {
        return ContextCompat.checkSelfPermission(getReactApplicationContext(),
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || ContextCompat.checkSelfPermission(
                        getReactApplicationContext(), Manifest.permission.FOREGROUND_SERVICE_MICROPHONE)
                        == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                        getReactApplicationContext(),
                        Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK)
                == PackageManager.PERMISSION_GRANTED);
    }

    public WowVoiceCallModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "WowVoiceCallModule";
    }

    private void sendEvent(ReactApplicationContext context, String eventName, @Nullable String params) {
        // Emits through RCTDeviceEventEmitter; a null params value reaches JavaScript as null.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * check permissions
     */
    @ReactMethod
    public void checkPermissions(Promise promise) {
        // Resolves false at the first permission not granted; an empty array resolves true.
        String[] permissions = VoiceCallHelper.getVoiceCallRequiredPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                promise.resolve(false);
                return;
            }
        }
        promise.resolve(true);
    }

    /**
     * create agora engine
     */
    @ReactMethod
    public void createAgoraEngine(String voiceCallEventData, Promise promise) {
        // Malformed JSON throws here, before the try, and propagates to the bridge. A null
        // eventData fails on eventData.appId inside the try, so the promise resolves false.
        VoiceCallEventData eventData = new Gson().fromJson(voiceCallEventData, VoiceCallEventData.class);
        // Bumped before creation, so a teardown scheduled by an earlier destroy is skipped even if
        // this creation then fails.
        engineGeneration++;
        try {
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = context.getApplicationContext();
            config.mAppId = eventData.appId;
            config.mEventHandler = rtcEngineEventHandler;
            rtcEngine = RtcEngine.create(config);
            // Reports speaker volumes every 100 ms, which drives the onAudioVolumeIndication
            // events above.
            rtcEngine.enableAudioVolumeIndication(100, 3, true);
        } catch (Exception e) {
            // If creation throws, the error is reported, the promise resolves false as a failed
            // join does, and the join below is skipped.
            LogUtil.reportRaptor(VoiceCallActivity.class, TAG, "agora Init error: " + e);
            promise.resolve(false);
            return;
        }

        // The broadcaster role in the live-broadcasting profile makes the local audio published to
        // the channel.
        ChannelMediaOptions options = new ChannelMediaOptions();
        options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
        options.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;

        if (rtcEngine != null) {
            rtcEngine.setLogLevel(Constants.LOG_LEVEL_INFO);
            // Joins with the token, uses sessionId as the channel name and uses the fixed user id
            // 1; the return code is 0 on success.
            int enterChannel = rtcEngine.joinChannel(eventData.agoraToken, eventData.sessionId, 1, options);
            // The ack carries the join result whether it succeeded or not, so the far side
            // receives either 0 or the error code.
            DataClient.getInstance().sendMessage(VoiceCallHelper.buildCallAckMessage("", enterChannel));
            // Resolves true only when the code equals ERR_OK.
            promise.resolve(enterChannel == Constants.ERR_OK);
            LogUtil.reportLoganWithTag(TAG, "joinChannel result " + enterChannel);
        }
    }

    /**
     * release the agora resource
     */
    @ReactMethod
    public void destroyAgoraEngine() {
        // Removed first so no onReceiveMessage events reach JavaScript after teardown begins. This
        // method is also called from the connection handler and its timer, not only from
        // JavaScript.
        DataClient.getInstance().removeDataMessageListener(dataMessageListener);
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        // Stops the same service that startForegroundService starts, as stopForegroundService
        // does.
        Intent intent = new Intent(context, VoiceCallForegroundService.class);
        context.stopService(intent);
        // leaveChannel and stopping the service happen at once. The static RtcEngine.destroy, the
        // sound pool release and the clearing of rtcEngine run 500 ms later on the UI thread, so
        // rtcEngine stays non-null during that window. They are skipped if a new engine was
        // created in the meantime.
        final int generation = engineGeneration;
        UIHandlerUtils.runOnUiThreadDelayed(() -> {
            if (generation != engineGeneration) {
                return;
            }
            RtcEngine.destroy();
            SoundPoolHelper.getInstance().release();
            rtcEngine = null;
            // Only this delayed path clears the keep-screen-on flag that
            // registerReceiveMessageListener sets, so a skipped teardown leaves it on.
            CommonUtil.setKeepScreenOn(false);
        }, 500);
        LogUtil.reportLoganWithTag(TAG, "destroyAgoraEngine success");
    }

    /**
     * register the message listener
     */
    @ReactMethod
    public void registerReceiveMessageListener(Promise promise) {
        // The flag is set on the UI thread; it is cleared by destroyAgoraEngine's delayed
        // teardown.
        UIHandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.setKeepScreenOn(true);
            }
        });
        DataClient.getInstance().addDataMessageListener(dataMessageListener);
        promise.resolve(true);
    }

    /**
     * send call message
     */
    @ReactMethod
    public void sendCallMessage(String agentInfo, String content) {
        // Builds the call message from the parsed agent and the content, passing null for the last
        // two arguments.
        AgentInfo agentInfo1 = new Gson().fromJson(agentInfo, AgentInfo.class);
        DataClient.getInstance().sendMessage(VoiceCallHelper.buildCallMessage(agentInfo1, content, null, null));
        LogUtil.reportLoganWithTag(TAG, "sendVoiceCallMessage success");
    }

    /**
     * start voice call foreground service
     */
    @ReactMethod
    public void startForegroundService(ReadableMap params) {
        // agentName may be null; the intent extra then falls back to "Wow".
        String agentName = params.getString("agentName");

        // 只对33进行精细化检测，其他版本直接跳过
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            // If the check fails, the method returns silently: no service is started and nothing
            // is logged.
            if (!checkForegroundServicePermissions()) {
                return;
            }
        }
        UIHandlerUtils.runOnUiThread(() -> {
            // The activity is checked when the task reaches the UI thread and again at idle time,
            // because it can finish in between.
            if (!ActivityUtils.isActivityAlive(getCurrentActivity())) {
                return;
            }
            Intent intent = new Intent(getReactApplicationContext(), VoiceCallForegroundService.class);
            intent.putExtra("agent_name", agentName == null ? "Wow" : agentName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 8.0及以上使用前台服务
                Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                    if (!ActivityUtils.isActivityAlive(getCurrentActivity())) {
                        return false;
                    }
                    try {
                        getReactApplicationContext().startForegroundService(intent);
                    } catch (Exception e) {
                        // Exceptions from the start are reported and swallowed, so JavaScript gets
                        // no failure signal.
                        LogUtil.reportRaptor(WowVoiceCallModule.class, TAG, "startForegroundService error: " + e);
                    }
                    return false;
                });
            } else {
                getReactApplicationContext().startService(intent);
            }
        });
        // Logged as soon as the work is posted, before it runs, so this line also appears when the
        // activity checks later skip the start.
        LogUtil.reportLoganWithTag(TAG, "startForegroundService success");
    }

    /**
     * stop voice call foreground service
     */
    @ReactMethod
    public void stopForegroundService() {
        Intent intent = new Intent(getReactApplicationContext(), VoiceCallForegroundService.class);
        getReactApplicationContext().stopService(intent);
        LogUtil.reportLoganWithTag(TAG, "stopForegroundService success");
    }

    /**
     * set the speaker is enabled
     */
    @ReactMethod
    public void setSpeakerEnabled(boolean isEnabled) {
        // A local copy keeps the null check and the call on one reference while the delayed
        // teardown may clear the field.
        RtcEngine engine = rtcEngine;
        if (engine != null) {
            engine.setEnableSpeakerphone(isEnabled);
        }
    }

    /**
     * set the micro is enabled
     */
    @ReactMethod
    public void setMicrophoneEnabled(boolean isMuted) {
        RtcEngine engine = rtcEngine;
        if (engine != null) {
            // isMuted true turns off local audio capture; false turns it on again.
            engine.enableLocalAudio(!isMuted);
        }
    }

    /**
     * init the sound pool
     */
    @ReactMethod
    public void initSoundPool() {
        SoundPoolHelper.getInstance().initSoundPool();
    }

    /**
     * play the hang up sound
     */
    @ReactMethod
    public void playHangUpSound() {
        // Plays once, with no loop.
        SoundPoolHelper.getInstance().playSound(getReactApplicationContext(), R.raw.voice_call_stop, false);
    }

    /**
     * play the waiting sound
     */
    @ReactMethod
    public void playWaitingSound() {
        // Loops until stopWaitingSound is called.
        SoundPoolHelper.getInstance().playSound(getReactApplicationContext(), R.raw.voice_call_waiting, true);
    }

    /**
     * stop the waiting sound
     */
    @ReactMethod
    public void stopWaitingSound() {
        SoundPoolHelper.getInstance().stopSound();
    }

    @ReactMethod
    public void registerConnectListener(Promise promise) {
        // The listener stays registered after it resolves. If no connection happens, the promise
        // stays pending.
        IMClient.getInstance().registerConnectListener(
            new IMConnectListener() {
                @Override
                public void onConnected(long uid, String token, String deviceId, String extra) {
                    promise.resolve(true);
                }
            }
        );
    }

    @ReactMethod
    public void sendInterruptMessage(String sessionId) {
        // VoiceCallHelper builds the message; it is sent over the data channel with no result
        // returned to JavaScript.
        DataClient.getInstance().sendMessage(VoiceCallHelper.buildInterruptMessage(sessionId));
    }

    @ReactMethod
    public void sendReleaseMessage(String sessionId, String content) {
        DataClient.getInstance().sendMessage(VoiceCallHelper.buildReleaseMessage(sessionId, content));
    }

    /**
     * vibrate
     */
    @ReactMethod
    public void vibrate(String type) {
        // "long" and any other value, null included, vibrate for 100 ms; only "short" vibrates for
        // 50 ms.
        if ("long".equals(type)) {
            VibrationUtils.vibrate(getCurrentActivity(), 100L);
        } else if ("short".equals(type)) {
            VibrationUtils.vibrate(getCurrentActivity(), 50L);
        } else {
            VibrationUtils.vibrate(getCurrentActivity(), 100L);
        }
    }
}
