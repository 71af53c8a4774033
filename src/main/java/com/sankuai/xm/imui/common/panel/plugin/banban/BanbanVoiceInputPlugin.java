/*
 * Runs a hold-to-talk voice input panel. Pressing the talk button below the pop-up's press area
 * starts recording with streaming speech recognition, dragging above that area switches to a
 * cancel look, and lifting the finger either stops (so the recognized text is sent) or cancels.
 * Touch events are copied and handled in a later post, and the one controlling finger is tracked
 * by storing its pointer id as the talk view's tag. Every state change goes through
 * setRecordState, which drives the pop-up, vibration and timers, while mMainHandler on the main
 * looper serializes the started, stopped, timeout and toast events. Recognized text is sent as a
 * text message; if the send panel holds audited images, an image message goes first and a linked
 * text message follows 200 ms later.
 */
package com.sankuai.xm.imui.common.panel.plugin.banban;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.rentenia.android.toast.ToastManager;
import com.meituan.ai.speech.sdk.helper.AudioRecordHelper;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.manager.ASRManager;
import com.meituan.like.android.im.manager.InputTypeManager;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.manager.tts.TtsConfig;
import com.meituan.passport.LoginHelper;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.common.panel.BanbanSendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.helper.VoiceRecordPopHelper;
import com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.BanbanImage;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.SessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BanbanVoiceInputPlugin extends Plugin {

  private static final String TAG = "BanbanVoiceInputPlugin";

  /**
   * Value 6 keeps it apart from EVENT_STARTED, EVENT_STOPPED and EVENT_TIMEOUT (1 to 3), which
   * share the same handler switch.
   */
  private static final int EVENT_SHOW_TOAST = 6;

  /**
   * CANCEL is private and is set only from touch handling, when the tracked finger moves above the
   * press area.
   */
  private static final int RECORD_STATE_CANCEL = 3;
  public static final int RECORD_STATE_IDLE = 0;
  public static final int RECORD_STATE_PREPARE = 1;
  public static final int RECORD_STATE_RECORDING = 2;

  public static final int EVENT_STARTED = 1;
  public static final int EVENT_STOPPED = 2;
  public static final int EVENT_TIMEOUT = 3;

  /**
   * Starts at 0, which is RECORD_STATE_IDLE; it is written only in setRecordState, after the
   * change callbacks have compared the old and new values.
   */
  private int mRecordState;

  /**
   * Bound to the main looper, so handler events and countdown ticks run on the UI thread; onClose
   * and any switch to idle clear all of its pending messages and callbacks.
   */
  private final Handler mMainHandler;

  /**
   * Its tag holds the pointer id of the finger that controls recording, or null when no finger is
   * tracked.
   */
  private TextView voiceView;

  public BanbanVoiceInputPlugin(Context context) {
    this(context, null);
  }

  /**
   * Set by resume and open and cleared by pause; a pending toast is shown only while this is true.
   */
  private boolean mIsOnTop = false;
  /**
   * A string resource id waiting to be shown as a toast; 0 means none is pending, and it is reset
   * to 0 once shown.
   */
  private int mToastStore = 0;
  /**
   * Read by the recognition success callback to drop the result; cancelRecord() sets it to true
   * and each doRecord resets it to false.
   */
  private boolean cancelRecord = false;

  /**
   * Number of seconds before the maximum record duration at which the countdown tips begin.
   */
  private final int mCountdownTipSecond = 10;
  private final RemainTimeRunnable mRemainTimeRunnable = new RemainTimeRunnable();

  /**
   * The flag is set first, so a recognition result that arrives after the stop below is discarded
   * rather than sent; switching to idle also clears the countdown and timeout.
   */
  private void cancelRecord() {
    cancelRecord = true;
    setRecordState(RECORD_STATE_IDLE);
    IMClient.getInstance().cancelVoiceRecord(); // 结束录音
    AudioRecordHelper.Companion.getInstance().stopListening(); // AudioRecord 停止流式 ASR 解析
  }

  /**
   * Its first run is posted at maxDuration minus 10 s, and each run then shows the remaining
   * seconds and reposts itself 1 s later. For example, with a 60000 ms maximum, the tip shows 10
   * at 50000 ms, 9 at 51000 ms, and so on.
   */
  public class RemainTimeRunnable implements Runnable {

    private int mCountDown;
    private boolean mStarted;

    private RemainTimeRunnable() {}

    @Override
    public void run() {
      VoiceRecordPopHelper.getInstance().setTips("即将发送 " + mCountDown + "″");
      // The loop ends only when stop() removes the pending callback, either through onTimeout or
      // on a switch to idle.
      mCountDown--;
      mMainHandler.postDelayed(this, 1000);
    }

    /**
     * Stopping first when already started means only one post of this runnable is ever pending;
     * the multiplication binds before the subtraction, so the delay is in milliseconds.
     */
    public void start() {
      if (mStarted) {
        stop();
      }
      mStarted = true;
      mCountDown = mCountdownTipSecond;
      mMainHandler.postDelayed(
          this,
          IMUIManager.getInstance().getMaxRecordDuration()
              - mCountdownTipSecond
                  * 1000);
    }

    /**
     * Does nothing when not started, so repeated calls are harmless; it resets the count for the
     * next start.
     */
    public void stop() {
      if (!mStarted) return;
      mStarted = false;
      mMainHandler.removeCallbacks(this);
      mCountDown = mCountdownTipSecond;
    }
  }

  /**
   * May be null if the service is unavailable; onRecordStateChange checks it before vibrating.
   */
  public Vibrator vb;

  public BanbanVoiceInputPlugin(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BanbanVoiceInputPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    mMainHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(@NonNull Message msg) {
        switch (msg.what) {
          case EVENT_STARTED:
            onRecordStarted();
            break;
          case EVENT_STOPPED:
            stopRecord();
            break;
          case EVENT_TIMEOUT:
            onTimeout();
            break;
          case EVENT_SHOW_TOAST:
            {
              // Shows the pending toast only while the panel is on top; clearing the id afterwards
              // makes it appear at most once.
              if (mIsOnTop && mToastStore != 0) {
                ToastUtils.showIconToast(
                    getActivity(),
                    getResources().getString(mToastStore),
                    -10000,
                    Gravity.CENTER,
                    View.inflate(getContext(), R.layout.xm_sdk_toast_icon_view, null));
                mToastStore = 0;
              }
            }
            break;
          default:
            break;
        }
        super.handleMessage(msg);
      }
    };
  }

  @Override
  public int getPluginIcon() {
    return R.drawable.icon_voice;
  }

  @Override
  @NonNull
  public String getPluginName() {
    return getResources().getString(R.string.xm_sdk_app_plugin_voice);
  }

  @Override
  public void onLifecycleResume() {
    // Re-sends the toast event so that a toast held back while paused appears when the panel
    // returns.
    mIsOnTop = true;
    mMainHandler.sendEmptyMessage(EVENT_SHOW_TOAST);
  }

  @Override
  public void onLifecyclePause() {
    mIsOnTop = false;
  }

  @Override
  public void onOpen() {
    if (EnvUtils.isDebug()) {
      Log.e(TAG, "onOpen:voice");
    }
    this.mIsOnTop = true;
    // Must run before any touch, because handleTalkBtnTouchEventListener returns early when the
    // pop-up has no press area.
    VoiceRecordPopHelper.getInstance().prepare(getContext());
    InputTypeManager.getInstance().setInputType("inputTypeVoice");
  }

  @Override
  public void onClose() {
    // Removes pending countdown ticks, the timeout and unhandled events.
    mMainHandler.removeCallbacksAndMessages(null);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public View onCreateInitView(LayoutInflater inflater, ViewGroup container) {
    ViewGroup rootView =
        (ViewGroup)
            inflater.inflate(
                R.layout.layout_send_panel_plugin_banban_voice_input, container, false);
    rootView
        .findViewById(R.id.iv_switch_to_keyboard)
        .setOnClickListener(
            view -> {
              dispatchEvent(458752);
              reportSwitchToInputOnClickEvent();
            });

    voiceView = rootView.findViewById(R.id.tv_talk);
    voiceView.setFocusable(true);
    // Returning false while forbidden or while the agent is replying leaves the gesture
    // unconsumed, so no recording starts.
    voiceView.setOnTouchListener(
        (view, event) -> {
          if (isForbidden()) return false;
          if (sessionContext != null && sessionContext.isAgentReplying()) {
            ToastManager.showWithDuration(
                MainApplication.getAppContext(), "仔仔回复完后可使用该功能", Toast.LENGTH_SHORT);
            return false;
          }

          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps parent views from taking over the gesture while the finger drags up toward the
            // cancel zone.
            requestDisallowInterceptTouchEvent(true);
            reportTalkBtnOnClickEvent();
          }

          if (view == voiceView) {
            // The event is copied because the original may be recycled after dispatch returns, and
            // handling is deferred by a post; the copy is recycled once it has been handled.
            final MotionEvent copy = MotionEvent.obtain(event);
            post(
                () -> {
                  handleTalkBtnTouchEventListener(copy);
                  copy.recycle();
                });
            return true;
          }
          return false;
        });
    voiceView.setContentDescription(getResources().getString(R.string.xm_sdk_voice_record_btn_text));

    return rootView;
  }

  /**
   * 处理多点触摸事件
   *
   * @param event 点击事件
   */
  private void handleTalkBtnTouchEventListener(MotionEvent event) {

    // The threshold is the top of the press area in screen coordinates; a raw Y greater than it
    // means the finger is inside the press area, and a smaller one means it is above it.
    final int[] location = new int[2];
    final View recordPressArea = VoiceRecordPopHelper.getInstance().getRecordPressArea();
    if (recordPressArea == null) {
      return;
    }

    recordPressArea.getLocationOnScreen(location);
    final int yInScreen = location[1];
    int pointerId = event.getPointerId(event.getActionIndex());
    int action = event.getActionMasked();
    Object recordTag = voiceView.getTag();
    // A down event starts recording only when it lands below the threshold; otherwise the tag
    // stays null and later events are ignored.
    if (recordTag == null) { // 第一次触摸, 或者已经被释放
      if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
        // 记录pointerId, 后续Move事件中用于判断要处理的触摸事件
        if (event.getRawY() > yInScreen) {
          startRecord();
          voiceView.setTag(pointerId);
        }
      }
    } else {
      int targetPointerId = (int) recordTag;
      if (EnvUtils.isDebug()) {
        Log.e(TAG, "targetPointer:" + targetPointerId + "  pointerId:" + pointerId);
      }
      if (action == MotionEvent.ACTION_MOVE) {
        int index = event.findPointerIndex(targetPointerId);
        if (EnvUtils.isDebug()) {
          Log.e(TAG, "ACTION_MOVE index:" + index);
        }
        // A negative index means the tracked pointer is not in this event.
        if (index < 0) return;

        // With the area top at y=1200, a move to 1100 sets CANCEL and a move to 1300 sets
        // RECORDING; setRecordState ignores repeats of the current state.
        if (event.getRawY() < yInScreen) {
          setRecordState(RECORD_STATE_CANCEL);
        } else {
          setRecordState(RECORD_STATE_RECORDING);
        }

      } else if (targetPointerId == pointerId) {
        // 当前事件ID与Btn的目标PointerID一致, 说明控制中的手指弹起
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
          if (EnvUtils.isDebug()) {
            Log.e(TAG, "ACTION_UP");
          }

          // The same threshold decides the result: lifting at 1100 cancels and discards the text,
          // while lifting at 1300 stops, so the recognized text is sent. In both cases the tag is
          // cleared and the pop-up dismissed.
          if (event.getRawY() < yInScreen) {
            cancelRecord();
            if (EnvUtils.isDebug()) {
              Log.e(TAG, "cancelRecord");
            }
          } else {
            stopRecord();
            if (EnvUtils.isDebug()) {
              Log.e(TAG, "stopRecord");
            }
          }
          voiceView.setTag(null);
          VoiceRecordPopHelper.getInstance().dismiss();
        } else if (action == MotionEvent.ACTION_CANCEL) {
          if (EnvUtils.isDebug()) {
            Log.e(TAG, "ACTION_CANCEL");
          }

          cancelRecord();
          voiceView.setTag(null);
          VoiceRecordPopHelper.getInstance().dismiss();
        }
      }
    }
  }

  /**
   * Logs and notifies TtsConfig on every call, even when the state is unchanged; the change
   * callback runs before mRecordState is updated, so it can still see the old state.
   */
  private void setRecordState(int state) {
    LogUtil.reportLoganWithTag(
        TAG, "setRecordState :{0},{1}", state, mRecordState);
    TtsConfig.getInstance().onRecordStateChanged(state);
    if (mRecordState != state) {
      onRecordStateChange(state);
      mRecordState = state;
    }

  }

  /**
   * Only RECORDING to CANCEL and CANCEL to RECORDING transitions swap the pop-up's look; all other
   * transitions leave it as is.
   */
  private void updateCancelDrawable(int newState) {
    if (mRecordState == newState) {
      return;
    }
    if (newState == RECORD_STATE_CANCEL && mRecordState == RECORD_STATE_RECORDING) {
      VoiceRecordPopHelper.getInstance().setCancel();
    } else if (newState == RECORD_STATE_RECORDING && mRecordState == RECORD_STATE_CANCEL) {
      VoiceRecordPopHelper.getInstance().setRecording();
    }

  }

  private void onRecordStateChange(int newState) {
    // If the activity is gone, no UI or timer work runs, but the caller still records the new
    // state.
    if (!ActivityUtils.isActivityAlive(getActivity())) {
      return;
    }

    switch (newState) {
      case RECORD_STATE_IDLE:
        updateCancelDrawable(newState);
        mRemainTimeRunnable.stop();
        mMainHandler.removeCallbacksAndMessages(null); // 取消 录音超时或者Toast提示
        break;
      case RECORD_STATE_PREPARE:
        updateCancelDrawable(newState);
        if (vb != null) {
          // Pattern: wait 10 ms, vibrate 20 ms; the -1 means the pattern does not repeat.
          vb.vibrate(new long[] {10, 20}, -1);
        }
        VoiceRecordPopHelper.getInstance()
            .show(getRootView(), getActivity() instanceof HomeActivity);
        break;
      case RECORD_STATE_RECORDING:
      case RECORD_STATE_CANCEL:
        updateCancelDrawable(newState);
        break;
    }

  }

  private void startRecord() {
    IPermissionGuard permissionManager = Privacy.createPermissionGuard();
    // A result above 0 means microphone access is granted, and recording starts at once.
    if (permissionManager.checkPermission(
            getContext(), "Microphone", "PRIVACY_TOKEN_PLACEHOLDER") > 0) {
      setRecordState(RECORD_STATE_PREPARE);
      doRecord();
    } else {
      // The description view stays shown while the request is pending and is removed in the
      // callback whatever the outcome; a grant there does not start recording, so a new press is
      // needed.
      PermissionDescriptionView permissionDescView = new PermissionDescriptionView(getContext());
      sessionContext.addPermissionDescriptionView(permissionDescView);
      permissionManager.requestPermission(
          getActivity(),
          "Microphone",
          "PRIVACY_TOKEN_PLACEHOLDER",
          (permission, code) -> {
            // On denial, a rationale dialog is shown only if no listener handled the dispatched
            // event.
            if (code <= 0) {
              if (!dispatchEvent(262144)) {
                ViewUtils.showPermRationaleDlg(getContext(), R.string.xm_sdk_perm_audio);
              }
            }
            sessionContext.removePermissionDescriptionView(permissionDescView);
          });
    }
  }

  private void doRecord() {
    cancelRecord = false;
    // EVENT_STARTED is queued instead of being called directly, so onRecordStarted runs on the
    // main looper after the current touch handling.
    dispatchEvent(393216);
    mMainHandler.sendEmptyMessage(EVENT_STARTED);
    ASRManager.getInstance()
        .startListening2(
            getContext(),
            new ASRManager.ASRResultCallback() {

              @Override
              public void success(String requestId, String result) {

                LogUtil.reportLoganWithTag(TAG, "ASR解析成功，" + result);

                // Every success, cancelled or not, queues a stop, so the recorder and state return
                // to idle.
                mMainHandler.sendEmptyMessage(EVENT_STOPPED);

                // An empty or whitespace-only result is not sent; the early return also skips the
                // dismiss call below.
                if (!cancelRecord && (StringUtils.isEmpty(result) || StringUtils.isEmpty(result.trim()))) {
                  // 空字符串或者空格，提示
                  ToastManager.show(getContext(), "你好像没有说话~");
                  return;
                }
                if (!cancelRecord) {
                  // When not logged in, the recognized text is dropped and the login flow opens.
                  if (LoginHelper.isLoggedIn()) {
                    sendMessage(result);
                  } else {
                    LoginHelper.startLogin(getContext(), "c_smartassistant_w5ho3tjk");
                  }
                }

                VoiceRecordPopHelper.getInstance().dismiss();
              }

              @Override
              public void failed(String requestId, String msg) {
                if (EnvUtils.isDebug()) {
                  Log.e(TAG, "failed:" + msg);
                }
                // A failure only stops recording; nothing is sent and no message is shown to the
                // user.
                mMainHandler.sendEmptyMessage(EVENT_STOPPED);
              }
            });
  }

  private void onRecordStarted() {
    setRecordState(RECORD_STATE_RECORDING);
    ExoPlayerManager.getInstance().reportAndPause();
    mRemainTimeRunnable.start();
    // The timeout is scheduled at the full maximum duration, 10 s after the countdown's first
    // tick.
    mMainHandler.sendEmptyMessageDelayed(EVENT_TIMEOUT, IMUIManager.getInstance().getMaxRecordDuration());
  }

  private void onTimeout() {
    mRemainTimeRunnable.stop();
    // Unlike cancelRecord, this leaves the cancel flag false, so a text recognized before the
    // timeout is still sent by the success callback.
    IMClient.getInstance().stopVoiceRecord();
    setRecordState(RECORD_STATE_IDLE);
    AudioRecordHelper.Companion.getInstance().stopListening(); // AudioRecord 停止流式 ASR 解析
  }

  private void stopRecord() {
    // Switching to idle first clears the countdown and timeout before the recorder and listening
    // stop.
    setRecordState(RECORD_STATE_IDLE);
    IMClient.getInstance().stopVoiceRecord(); // 结束录音
    AudioRecordHelper.Companion.getInstance().stopListening(); // AudioRecord 停止流式 ASR 解析
  }

  private void sendMessage(String result) {
    List<BanbanImage> onlineImageList = new ArrayList<>();
    // Only images whose audit succeeded are attached; other panel types never contribute images.
    if (sendPanelView instanceof BanbanSendPanelView) {
      List<BanbanImage> images = ((BanbanSendPanelView) sendPanelView).getUserInputImages();
      if (images != null && !images.isEmpty()) {
        for (BanbanImage image : images) {
          if (image.isAuditSucceed()) {
            onlineImageList.add(image);
          }
        }
      }
    }

    if (onlineImageList.isEmpty()) {
      sendTextMessage(result, null, null);
    } else {
      // The image message is sent first, and the text follows 200 ms later on the UI thread,
      // carrying the image message's uuid so the two are linked.
      String id = sendImageMessage(onlineImageList, result);
      UIHandlerUtils.runOnUiThreadDelayed(
          () -> {
            sendTextMessage(result, onlineImageList, id);
          },
          200);
    }
  }

  private String sendImageMessage(List<BanbanImage> onlineImageList, String userInputContent) {
    GeneralMessage imageMessage = new GeneralMessage();
    JSONObject commonExt =
        MessageFactory.createCommonExtension(UserMessageSource.IMAGE_TEXT_INPUT, sessionContext);
    List<String> onlineImageUrlList = new ArrayList<>();
    for (BanbanImage image : onlineImageList) {
      onlineImageUrlList.add(image.getOnlineUrl());
    }

    try {
      commonExt.put("msgType", "images");
      commonExt.put("imageList", new JSONArray(onlineImageUrlList));
      // needReply is 1 only when there is no text; otherwise the input text travels in the
      // extension and the reply is left to the linked text message.
      if (TextUtils.isEmpty(userInputContent)) {
        commonExt.put("needReply", 1);
      } else {
        commonExt.put("inputText", userInputContent);
        commonExt.put("needReply", 0);
      }

    } catch (JSONException e) {
      // On a JSON error the message is still sent with whichever keys were already put.
      LogUtil.reportLoganWithTag(TAG, "sendImageMessage JSONException: " + e);
    }
    imageMessage.setExtension(commonExt.toString());
    int result = IMUIManager.getInstance().sendSimpleMessage(imageMessage, sessionContext, false);
    // The cast holds because sendMessage builds a non-empty list only when sendPanelView is a
    // BanbanSendPanelView; images leave the panel only after a 0 (success) result.
    if (result == 0) {
      ((BanbanSendPanelView) sendPanelView).removeUserInputImages(onlineImageList);
    } else {
      ToastUtils.showToast(getContext(), "图片发送失败", Toast.LENGTH_SHORT);
      LogUtil.reportLoganWithTag(TAG, "sendImageMessage failed, code = " + result);
    }
    // The uuid is returned even when sending failed, so the text message still refers to it.
    return imageMessage.getMsgUuid();
  }

  private void sendTextMessage(
      String text, List<BanbanImage> imageList, String imageMessageUuid) {
    TextMessage message;
    // Plain text is tagged as voice input, while text with images uses the image-text source and
    // links the image message uuid; the send result is not checked.
    if (imageList == null || imageList.isEmpty()) {
      // 纯文本消息
      message =
          MessageFactory.createTextMessage(
              getContext(), text, UserMessageSource.VOICE_INPUT, sessionContext);
    } else {
      // 文本消息带多张图片
      List<String> onlineImageList = new ArrayList<>();
      for (BanbanImage image : imageList) {
        onlineImageList.add(image.getOnlineUrl());
      }
      message =
          MessageFactory.createTextMessageWithImage(
              getContext(),
              text,
              UserMessageSource.IMAGE_TEXT_INPUT,
              sessionContext,
              onlineImageList,
              imageMessageUuid);
    }
    IMUIManager.getInstance().sendSimpleMessage(message, sessionContext, false);
  }

  private void reportTalkBtnOnClickEvent() {
    // Without a session or page context nothing is reported; agent_id falls back to an empty
    // string when there is no agent info.
    if (sessionContext == null || sessionContext.getPageContext() == null) {
      return;
    }
    final AgentInfo agentInfo = sessionContext.getAgentInfo();
    final Map<String, Object> valLab = new HashMap<>(1);
    valLab.put("agent_id", agentInfo == null ? "" : agentInfo.agentId);
    StatisticsUtils.clickEvent(
        this.sessionContext.getPageContext(),
        "b_smartassistant_hgp0xi4l_mc",
        this.sessionContext.getPageCid(),
        StatisticsUtils.createValLab(valLab));
  }

  private void reportSwitchToInputOnClickEvent() {
    if (sessionContext == null || sessionContext.getPageContext() == null) {
      return;
    }
    final AgentInfo agentInfo = sessionContext.getAgentInfo();
    // Same guard and agent_id fallback as the talk-button report, with an added button_name of
    // "0".
    final Map<String, Object> valLab = new HashMap<>(2);
    valLab.put("agent_id", agentInfo == null ? "" : agentInfo.agentId);
    valLab.put("button_name", "0");
    StatisticsUtils.clickEvent(
        this.sessionContext.getPageContext(),
        "b_smartassistant_fnamvos4_mc",
        this.sessionContext.getPageCid(),
        StatisticsUtils.createValLab(valLab));
  }
}
