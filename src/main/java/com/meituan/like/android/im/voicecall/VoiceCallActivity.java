/*
 * Runs a voice call with an agent: onCreate checks microphone permissions, plays a waiting sound,
 * shows the connecting state, arms a two-minute timeout and sends a call request through
 * DataClient. Server replies arrive as data messages in onReceiveMessage, which parses each one
 * into a VoiceCallEvent for handleEventData. An "establish" event creates the Agora RtcEngine and
 * joins the channel, "status" events drive the on-screen state and animations, and failure or
 * release events hang up. The fields curStatus, callSessionId, joinChannelSuccess and rtcEngine
 * are shared by these paths and by the teardown in onDestroy.
 */
package com.meituan.like.android.im.voicecall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.meituan.like.android.common.api.IMConnectListener;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.dialog.ManualDialogFragment;
import com.meituan.like.android.common.hook.ActivityCompatHook;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.VibrationUtils;
import com.meituan.like.android.im.voicecall.helper.SoundPoolHelper;
import com.meituan.like.android.im.voicecall.helper.VoiceCallBabelHelper;
import com.meituan.like.android.im.voicecall.helper.VoiceCallHelper;
import com.meituan.like.android.im.voicecall.helper.VoiceCallReportHelper;
import com.meituan.like.android.im.voicecall.model.VoiceCallEvent;
import com.meituan.like.android.im.voicecall.model.VoiceCallEventData;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.DataClient;
import com.sankuai.xm.im.IMClient;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VoiceCallActivity extends BaseActivity implements DataMessageProcessor.IDataMessageListener {

  private static final String TAG = "VoiceCall";
  private static final String ERROR_TOAST_DEFAULT = "网络异常，请重试";
  /**
   * 2 * 60 * 1000 = 120000 ms, used as the delay of the connect timeout check.
   */
  private static final int CONNECT_TIMEOUT = 2 * 60 * 1000;
  private static final int REQUEST_CODE = 100;
  /**
   * These status keys are matched in setCallStatus; the server sends some of them as agentStatus,
   * and the activity sets the connect and network keys itself.
   */
  private static final String CONNECTING = "connecting";
  private static final String LISTENING = "listening";
  private static final String THINKING = "thinking";
  private static final String SPEAKING = "speaking";
  private static final String NETWORK_ERROR = "network_error";
  private static final String CONNECT_FAIL = "connect_fail";
  private static final String CONNECT_SUCCESS = "connect_success";
  private static final String KEY_AGENT_INFO = "agent";
  private static final String KEY_FEED_ITEM_ID = "feedItemId";
  private static final String KEY_CALL_SOURCE = "call_source";
  /**
   * Stays empty until an "establish" event arrives, so a hang-up or interrupt sent before that
   * carries an empty session id.
   */
  private String callSessionId = "";
  /**
   * Generated once per activity instance and reused by every call request and release message,
   * including resends after an IM reconnect.
   */
  private final String callId = UUID.randomUUID().toString();
  /**
   * Kept so onDestroy can cancel it; it stays null when permissions were denied and
   * checkConnectTimeout never ran.
   */
  private Runnable checkConnectTimeout;
  private AgentInfo agentInfo;
  private String callSource;
  private String feedItemId;
  private RtcEngineEventHandler rtcEngineEventHandler;
  private RtcEngine rtcEngine;
  /**
   * Starts empty, so the first setCallStatus call always passes the duplicate check.
   */
  private String curStatus = "";
  /**
   * Set only from the joinChannel return code and read by the timeout check.
   */
  private boolean joinChannelSuccess = false;
  private LottieAnimationView loadingAnimView;
  private TextView tvStatus;
  /**
   * Timestamp of the last status change or interrupt tap; CONNECTING sets it first, so later
   * response times are measured from there.
   */
  private long currentStatusTime = 0L;
  /**
   * Posted by the THINKING state with a 500 ms delay and removed on every status change, so the
   * loading animation appears only when thinking lasts longer than that.
   */
  private final Runnable showLoadingRunnable = () -> {
    loadingAnimView.setVisibility(View.VISIBLE);
    loadingAnimView.playAnimation();
  };

  private final VoiceCallAnimProxy voiceCallAnimProxy = new VoiceCallAnimProxy();
  /**
   * Resends the same call request whenever the IM connection reports connected, so the server sees
   * the same callId again.
   */
  private final IMClient.IConnectListener connectListener = new IMConnectListener() {
    @Override
    public void onConnected(long orderIndex, String type, String uid, String from) {
      DataClient.getInstance().sendMessage(
          VoiceCallHelper.buildCallMessage(agentInfo, callId, feedItemId, callSource));
    }
  };

  /**
   * Checks state only when the delay expires: if the channel was joined by then, the runnable does
   * nothing; otherwise the call is ended and a "timeout" failure is reported.
   */
  private void checkConnectTimeout() {
    checkConnectTimeout = () -> {
      if (rtcEngine == null || !joinChannelSuccess) {
        leaveChannel("通话连接失败");
        VoiceCallBabelHelper.reportConnectFailure("timeout");
        LogUtil.reportLoganWithTag(TAG, "语音通话连接超时，退出");
      }
    };
    UIHandlerUtils.runOnUiThreadDelayed(checkConnectTimeout, CONNECT_TIMEOUT);
  }

  /**
   * Returns false at the first permission not granted; an empty permission list returns true.
   */
  private boolean checkPermissions() {
    for (String permission : VoiceCallHelper.getVoiceCallRequiredPermissions()) {
      if (ContextCompat.checkSelfPermission(this, permission) !=
          PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * When engine creation throws, the error is only logged and rtcEngine stays null on a first
   * attempt, so no join and no ack happen and the call ends through the connect timeout.
   */
  private void createAgora(VoiceCallEventData data) {
    // 创建agora
    LogUtil.reportLoganWithTag(TAG, "initAgora");
    try {
      RtcEngineConfig config = new RtcEngineConfig();
      config.mContext = getApplicationContext();
      /**
       * The App ID issued by Agora
       */
      config.mAppId = data.appId;
      // The handler is created once and reused if another "establish" event creates a new engine.
      if (rtcEngineEventHandler == null) {
        rtcEngineEventHandler = new RtcEngineEventHandler(this);
      }
      config.mEventHandler = rtcEngineEventHandler;
      rtcEngine = RtcEngine.create(config);
      // Asks Agora for volume reports every 100 ms with smoothing factor 3 and voice activity
      // detection; these reports feed audioVolumeIndication.
      rtcEngine.enableAudioVolumeIndication(100, 3, true);// 开启声音检测
    } catch (Exception e) {
      LogUtil.reportRaptor(VoiceCallActivity.class, TAG, "agora Init error: " + e);
    }
    // 加入统一频道
    ChannelMediaOptions options = new ChannelMediaOptions();
    options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
    options.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
    if (rtcEngine != null) {
      rtcEngine.setLogLevel(Constants.LOG_LEVEL_INFO);
      // Joins the channel named by the server session id with local user id 1, using the token
      // from the event.
      int result = rtcEngine.joinChannel(data.agoraToken, data.sessionId, 1, options);
      // The ack carries the raw join result to the server whether or not the join succeeded, and
      // goes out before the status changes.
      DataClient.getInstance().sendMessage(VoiceCallHelper.buildCallAckMessage(callSessionId, result));
      // setCallStatus posts its UI work, so the flag is set here on the calling thread before that
      // UI work runs.
      if (result == Constants.ERR_OK) {
        setCallStatus(CONNECT_SUCCESS);
        joinChannelSuccess = true;
      } else {
        setCallStatus(CONNECT_FAIL);
        joinChannelSuccess = false;
      }
      LogUtil.reportLoganWithTag(TAG, "joinChannel result " + result);
    }
  }

  /**
   * Events without a header, body or data are dropped, and unknown event names are ignored.
   */
  private void handleEventData(VoiceCallEvent eventData) {
    if (eventData == null || eventData.header == null || eventData.body == null ||
        eventData.body.data == null) {
      return;
    }
    String event = eventData.header.event;
    VoiceCallEventData data = eventData.body.data;
    if ("establish".equals(event)) {
      // The session id is stored before createAgora so the ack and later interrupt or release
      // messages carry it.
      callSessionId = data.sessionId;
      createAgora(data);
    } else if ("status".equals(event)) {
      setCallStatus(data.agentStatus);
    } else if ("failedEstablish".equals(event)) {
      leaveChannel("网络异常，请重试");
      LogUtil.reportLoganWithTag(TAG, "语音通话建连失败：" + event);
    } else if ("server_release".equals(event)) {
      // Falls back to a default hang-up text when the server sends no message.
      leaveChannel(TextUtils.isEmpty(data.msg) ? "你都不说话，那我就挂断了" : data.msg);
    }
  }

  /**
   * Moves the title bar down by the status bar height; the cast requires the title's parent to be
   * a RelativeLayout.
   */
  private void initTitle() {
    View titleHeader = findViewById(R.id.layout_title);
    int statusHeight = StatusBarUtil.getStatusBarHeight(this);
    RelativeLayout.LayoutParams lp =
        (RelativeLayout.LayoutParams) titleHeader.getLayoutParams();
    lp.topMargin = statusHeight;
    titleHeader.setLayoutParams(lp);
  }

  private void initView() {
    initTitle();
    ImageView ivAvatar = findViewById(R.id.iv_portrait);
    ImageView ivRingOff = findViewById(R.id.iv_ring_off);
    loadingAnimView = findViewById(R.id.loading_anim_view);
    View animView = findViewById(R.id.voice_photosphere);
    tvStatus = findViewById(R.id.tv_status);
    // Plays the stop sound, ends the call and reports the hang-up with the agent id.
    ivRingOff.setOnClickListener(v -> {
      LogUtil.reportLoganWithTag(TAG, "点击挂断语音通话");
      SoundPoolHelper.getInstance()
          .playSound(getApplicationContext(), R.raw.voice_call_stop, false);
      leaveChannel("已挂断");
      VoiceCallReportHelper.reportRingOffMC(VoiceCallActivity.this, agentInfo.agentId);
    });

    // Taps do nothing unless the agent is speaking; then an interrupt is sent and the timer is
    // reset, so the next status change measures its response time from the tap.
    tvStatus.setOnClickListener(v -> {
      if (SPEAKING.equals(curStatus)) {
        DataClient.getInstance().sendMessage(VoiceCallHelper.buildInterruptMessage(callSessionId));
        long now = System.currentTimeMillis();
        long responseTime = now - currentStatusTime;
        currentStatusTime = now;
        VoiceCallBabelHelper.reportCallRespond(SPEAKING, responseTime);
      }
    });

    // The default portrait is shown while loading and when the avatar URL fails.
    Glide.with(this).load(agentInfo.avatarUrl).dontAnimate()
        .error(R.drawable.icon_protrait_default)
        .placeholder(R.drawable.icon_protrait_default)
        .into(ivAvatar);
    voiceCallAnimProxy.setAnimView(animView);
    voiceCallAnimProxy.setAnchorPointView(ivAvatar, ivRingOff);
  }

  /**
   * The duplicate check and assignment run on the caller's thread, while the UI work is posted to
   * the main thread. The reported response time is the gap since the previous change: CONNECTING
   * at 1000 ms and LISTENING at 4000 ms reports 3000.
   */
  private void setCallStatus(String status) {
    if (this.curStatus.equals(status)) return;
    this.curStatus = status;
    runOnUiThread(() -> {
      // Each new status first cancels any pending or visible loading animation left by THINKING.
      tvStatus.removeCallbacks(showLoadingRunnable);
      loadingAnimView.setVisibility(View.GONE);
      loadingAnimView.cancelAnimation();
      long now = System.currentTimeMillis();
      long responseTime = now - currentStatusTime;
      currentStatusTime = now;
      switch (status) {
        case CONNECTING:
          tvStatus.setText("连接中");
          voiceCallAnimProxy.connectingAnim();
          break;
        case LISTENING:
          SoundPoolHelper.getInstance().stopSound();
          tvStatus.setText("倾听中");
          voiceCallAnimProxy.listeningTranslationAnim();
          VoiceCallBabelHelper.reportCallRespond(LISTENING, responseTime);
          break;
        case THINKING:
          SoundPoolHelper.getInstance().stopSound();
          tvStatus.setText("思考中");
          voiceCallAnimProxy.thinkingAnim();
          // 防抖动，如果500超时，显示loading
          tvStatus.postDelayed(showLoadingRunnable, 500);
          VibrationUtils.vibrate(this, 50);
          VoiceCallBabelHelper.reportCallRespond(THINKING, responseTime);
          break;
        case SPEAKING:
          SoundPoolHelper.getInstance().stopSound();
          tvStatus.setText("点击打断");
          voiceCallAnimProxy.speakingAlphaAnim();
          VibrationUtils.vibrate(this, 50);
          break;
        case NETWORK_ERROR:
          SoundPoolHelper.getInstance().stopSound();
          tvStatus.setText("当前网络连接差");
          break;
        case CONNECT_FAIL:
          SoundPoolHelper.getInstance().stopSound();
          tvStatus.setText("连接失败");
          KLToast.showToast(VoiceCallActivity.this, "通话连接失败", Toast.LENGTH_SHORT);
          // A failed join finishes the activity after 150 ms without sending a release message.
          UIHandlerUtils.runOnUiThreadDelayed(VoiceCallActivity.this::finish, 150);
          VoiceCallBabelHelper.reportConnectFailure("joinChannel");
          break;
        case CONNECT_SUCCESS:
          // When the activity is no longer valid, the call is released without a toast instead of
          // starting the foreground service.
          if (ActivityUtils.isValidActivity(this)) {
            tryStartRecordingService();
            SoundPoolHelper.getInstance().stopSound();
            KLToast.showToast(this, "已接通", Toast.LENGTH_SHORT);
            VibrationUtils.vibrate(this, 100);
            VoiceCallBabelHelper.reportConnectSuccess();
            VoiceCallBabelHelper.reportCallRespond("connect", responseTime);
          } else {
            leaveChannel(null);
          }
          break;
      }
    });
  }

  /**
   * Extras are added only when non-empty, so the activity reads null for a missing feed item or
   * source.
   */
  public static void open(Activity context, AgentInfo agentInfo, String feedItemId) {
    Intent intent = new Intent();
    intent.setClass(context, VoiceCallActivity.class);
    intent.putExtra(KEY_AGENT_INFO, agentInfo);
    if (!TextUtils.isEmpty(feedItemId)) {
      intent.putExtra(KEY_FEED_ITEM_ID, feedItemId);
    }
    context.startActivity(intent);
  }

  public static void open(Activity context, AgentInfo agentInfo, String feedItemId, String source) {
    Intent intent = new Intent();
    intent.setClass(context, VoiceCallActivity.class);
    intent.putExtra(KEY_AGENT_INFO, agentInfo);
    if (!TextUtils.isEmpty(feedItemId)) {
      intent.putExtra(KEY_FEED_ITEM_ID, feedItemId);
    }
    if (!TextUtils.isEmpty(source)) {
      intent.putExtra(KEY_CALL_SOURCE, source);
    }
    context.startActivity(intent);
  }

  /**
   * The result arrives in onRequestPermissionsResult under REQUEST_CODE.
   */
  private void requestMediaPlaybackPermission() {
    String[] PERMISSION;
    PERMISSION = new String[]{Manifest.permission.POST_NOTIFICATIONS,
        Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
        Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK};
    ActivityCompatHook.requestPermissions(this, PERMISSION, REQUEST_CODE);
  }

  /**
   * Only API level 33 exactly checks these three permissions first; every other level starts the
   * service directly.
   */
  private void tryStartRecordingService() {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
      if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
              PackageManager.PERMISSION_GRANTED
          && checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MICROPHONE) ==
              PackageManager.PERMISSION_GRANTED
          && checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK) ==
              PackageManager.PERMISSION_GRANTED) {
        startRecordingService();
      } else {
        requestMediaPlaybackPermission();
      }
    } else {
      startRecordingService();
    }
  }

  private void startRecordingService() {
    UIHandlerUtils.runOnUiThread(() -> {
      if (!ActivityUtils.isValidActivity(this)) {
        LogUtil.reportLoganWithTag(TAG, "startRecordingService !ActivityUtils.isValidActivity");
        return;
      }
      Intent intent = new Intent(this, VoiceCallForegroundService.class);
      // Falls back to the name "Wow" when no agent info is present.
      intent.putExtra("agent_name", agentInfo == null ? "Wow" : agentInfo.name);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // On Android O and later the foreground service starts at the next idle moment of the main
        // looper, once the activity is checked again; returning false removes the idle handler
        // after one run.
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
          if (ActivityUtils.isValidActivity(this)) {
            try {
              startForegroundService(intent);
            } catch (Exception e) {
              LogUtil.reportRaptor(VoiceCallActivity.class, TAG,
                  "startForegroundService error: " + e);
            }
          }
          return false;
        });
      } else {
        startService(intent);
      }
    });
  }

  private void stopRecordingService() {
    Intent intent = new Intent(this, VoiceCallForegroundService.class);
    stopService(intent);
  }

  /**
   * Only the first result is checked, which is POST_NOTIFICATIONS given the request order; a
   * denial shows a toast and the call continues without the service.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == REQUEST_CODE) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startRecordingService();
      } else {
        ToastUtils.showToast(this, "需要允许通知权限，才能更好的在后台打电话哦~");
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * 音量动画更新，状态动画根据音量更新大小
   *
   * @param isLocal 是否是本地声音
   * @param volume  音量
   */
  public void audioVolumeIndication(boolean isLocal, int volume) {
    // Agora volumes range 0 to 255, so dividing by 256 scales them below 1, for example 128 gives
    // 0.5. The speaking state follows only remote audio and the listening state follows only local
    // audio.
    if (SPEAKING.equals(curStatus)) {
      if (!isLocal) // 本地播放声音不起作用
        voiceCallAnimProxy.speakingScalaAnimFormVolume(volume / 256f);
    } else if (LISTENING.equals(curStatus)) {
      if (isLocal) // 远端回放不起作用
        voiceCallAnimProxy.listeningScalaAnimFromVolume(volume / 256f);
    }
  }

  public void setNetworkError() {
    setCallStatus(NETWORK_ERROR);
  }

  /**
   * The release message is sent even when no engine exists, and the activity finishes 200 ms
   * later. This method can run more than once, for example from the timeout and a hang-up, and
   * each run sends another release.
   */
  public void leaveChannel(String message) {
    LogUtil.reportLoganWithTag(TAG, "leaveChannel " + message);
    DataClient.getInstance().sendMessage(VoiceCallHelper.buildReleaseMessage(callSessionId, callId));
    if (rtcEngine != null) {
      int result = rtcEngine.leaveChannel();
      // The stop sound plays here only when leaving the channel returns an error code.
      if (result != Constants.ERR_OK) {
        SoundPoolHelper.getInstance()
            .playSound(getApplicationContext(), R.raw.voice_call_stop, false);
        LogUtil.reportLoganWithTag(TAG, "语音通话挂断异常，" + result + " " + message);
      }
    }
    VibrationUtils.vibrate(this, 100);
    UIHandlerUtils.runOnUiThreadDelayed(this::finish, 200);
    UIHandlerUtils.runOnUiThread(() -> {
      // A null or empty message ends the call without a toast.
      if (!TextUtils.isEmpty(message)) {
        KLToast.showToast(VoiceCallActivity.this, message, Toast.LENGTH_SHORT);
      }
    });
  }

  /**
   * The field is cleared at once, while the static RtcEngine.destroy runs after the delay on the
   * UI thread.
   */
  public void destroyRtcEngine(int delayTime) {
    UIHandlerUtils.runOnUiThreadDelayed(RtcEngine::destroy, delayTime);
    rtcEngine = null;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 保持屏幕常亮
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_voice_call);
    Intent intent = getIntent();
    if (intent != null) {
      agentInfo = intent.getParcelableExtra(KEY_AGENT_INFO);
      feedItemId = intent.getStringExtra(KEY_FEED_ITEM_ID);
      callSource = intent.getStringExtra(KEY_CALL_SOURCE);
    }
    // Without agent info the activity finishes before any views or listeners are set up.
    if (agentInfo == null) {
      LogUtil.reportRaptor(VoiceCallActivity.class, TAG, "VoiceCallActivity agent info null");
      finish();
      return;
    }

    initView();
    // Listeners are registered before the call request is sent, so the "establish" reply and
    // reconnect resends are handled.
    DataClient.getInstance().addDataMessageListener(this);
    IMClient.getInstance().registerConnectListener(connectListener);
    if (checkPermissions()) {
      SoundPoolHelper.getInstance().initSoundPool();
      SoundPoolHelper.getInstance()
          .playSound(getApplicationContext(), R.raw.voice_call_waiting, true);
      setCallStatus(CONNECTING);
      checkConnectTimeout();
      DataClient.getInstance().sendMessage(
          VoiceCallHelper.buildCallMessage(agentInfo, callId, feedItemId, callSource));
    } else {
      // On missing permissions the call is reported as failed, a toast is shown and the activity
      // finishes after 100 ms; no permission request is made here.
      VoiceCallBabelHelper.reportConnectFailure("privacy");
      KLToast.showShort(VoiceCallActivity.this, "请开启麦克风权限使用语音通话功能~");
      UIHandlerUtils.runOnUiThreadDelayed(VoiceCallActivity.this::finish, 100);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The channel is left again here in case the activity is destroyed without a hang-up; the
    // engine is destroyed 500 ms later.
    if (rtcEngine != null) {
      rtcEngine.leaveChannel();
    }
    if (rtcEngineEventHandler != null) {
      rtcEngineEventHandler.release();
    }
    voiceCallAnimProxy.onDestroy();
    stopRecordingService();
    // 销毁RtcEngine对象
    destroyRtcEngine(500);
    // Cancels the pending connect timeout so it cannot end the call after the activity is gone.
    UIHandlerUtils.removeRunnable(checkConnectTimeout);
    DataClient.getInstance().removeDataMessageListener(this);
    IMClient.getInstance().unregisterConnectListener(connectListener);
    // The sound pool is released after 500 ms, after the stop sound from a hang-up has had time to
    // play.
    UIHandlerUtils.getMainHandler().postDelayed(SoundPoolHelper.getInstance()::release, 500);
  }

  @Override
  public boolean enableCrossDayManualReport() {
    return true;
  }

  @Override
  public String getPageCid() {
    return "c_smartassistant_dlu178y6";
  }

  /**
   * 带业务属性mv
   */
  @Override
  public Map<String, Object> getPageViewCustomData() {
    Map<String, Object> map = new HashMap<>(1);
    // Reports "-1" as the agent id when agent info is missing.
    map.put("agent_id", agentInfo != null ? agentInfo.agentId : "-1");
    return map;
  }

  @Override
  public void onReceiveMessage(List<DataRecord> list, boolean b) {
    LogUtil.logDebug("透传消息onReceiveMessage:" + b + "    " + list);
    if (CollectionUtils.isEmpty(list)) {
      return;
    }
    for (int j = 0; j < list.size(); j++) {
      // Null records, records without a message and empty payloads are skipped.
      if (list.get(j) != null && list.get(j).getMessage() != null && list.get(j).getMessage().length > 0) {
        String data = new String(list.get(j).getMessage(), StandardCharsets.UTF_8);
        if (!TextUtils.isEmpty(data)) {
          LogUtil.logDebug("透传消息onReceiveMessage  data--" + j + " " + data);
          VoiceCallEvent eventData = VoiceCallHelper.convertToObject(data, VoiceCallEvent.class);
          handleEventData(eventData);
        }
      }
    }
  }

  @Override
  public void onSendMessageRes(int i, DataRecord bgTrafficTrace) {
    // Only logs the send result code and record; a failed send is not retried here.
    LogUtil.logDebug("透传消息onSendMessageRes:" + i + "    " + bgTrafficTrace.toString());
  }

  /**
   * Back does not close the call directly: only the dialog's confirm button ends it, and cancel
   * keeps the call running.
   */
  @Override
  public void onBackPressed() {
    ManualDialogFragment.Builder.getInstance()
        .setContentText("退出将中断语音通话")
        .setCancelButtonText("取消")
        .setConfirmButtonText("确认")
        .setConfirmButtonClickListener(v -> leaveChannel("已挂断"))
        .build()
        .show(this, "leaveChannelDialog");
  }
}
