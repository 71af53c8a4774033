/*
 * A hold-to-talk voice input panel: pressing the talk button below the top edge of the popup's
 * record-press area starts speech input, dragging above that edge switches to a cancel look, and
 * releasing either stops or cancels. Touch events are copied and replayed later on the UI thread,
 * and the tracking finger's pointer id is kept as the talk view's tag. mRecordState, changed only
 * through setRecordState, drives the popup visuals, vibration and cleanup. A main-looper handler
 * runs the start, stop and timeout steps, and a countdown runnable shows the seconds left before
 * the maximum duration. The text returned by ASRManager is sent as a text message unless the
 * gesture was cancelled.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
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

import com.rentenia.android.toast.KLToast;
import com.meituan.ai.speech.sdk.helper.AudioRecordHelper;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.manager.ASRManager;
import com.meituan.like.android.im.manager.InputTypeManager;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.manager.tts.VoicePlayManager;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.common.panel.plugin.helper.VoiceRecordPopHelper;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.manager.SendPanelHornConfig;
import com.sankuai.xm.imui.session.SessionContext;

import java.util.HashMap;
import java.util.Map;

public class VoicePlugin extends Plugin {
    /**
     * Record states are IDLE 0, PREPARE 1, RECORDING 2 and CANCEL 3. The same values are also
     * passed to VoicePlayManager.setStatus.
     */
    private static final int RECORD_STATE_CANCEL = 3;
    public static final int RECORD_STATE_IDLE = 0;
    public static final int RECORD_STATE_PREPARE = 1;
    public static final int RECORD_STATE_RECORDING = 2;
    private static final String TAG = "VoicePlugin";
    /**
     * These are the message codes that mMainHandler handles. Code 6 delivers a deferred toast.
     */
    public static final int EVENT_STARTED = 1;
    public static final int EVENT_STOPPED = 2;
    public static final int EVENT_TIMEOUT = 3;
    private static final int EVENT_SHOW_TOAST = 6;
    /**
     * True from onOpen or onLifecycleResume until onLifecyclePause. A deferred toast is shown only
     * while this is true.
     */
    private boolean mIsOnTop = false;
    /**
     * A string resource id for a pending toast, where 0 means none is pending. It is reset to 0
     * once the toast is shown.
     */
    private int mToastStore = 0;
    /**
     * Set by cancelRecord() and reset by doRecord(). The ASR success callback reads it to decide
     * whether to send anything.
     */
    private boolean cancelRecord = false;
    private final int mCountdownTipSecond = 10;
    /**
     * 震动
     */
    public Vibrator vb;
    /**
     * There is a single instance, so removeCallbacks(this) in stop() removes every post this
     * runnable has made.
     */
    private final RemainTimeRunnable mRemainTimeRunnable = new RemainTimeRunnable();

    public class RemainTimeRunnable implements Runnable {
        private int mCountDown;
        private boolean mStarted;

        private RemainTimeRunnable() {
        }

        @Override
        public void run() {
            // Each tick shows the current count and then reposts itself one second later, so the
            // tips read 10, 9, 8 and onward. This continues until stop() runs or the handler queue
            // is cleared.
            VoiceRecordPopHelper.getInstance().setTips("即将发送 " + mCountDown + "″");
            mCountDown--;
            mMainHandler.postDelayed(this, 1000);
        }

        public void start() {
            // Restarting cancels any pending post first, so only one countdown chain is ever
            // queued.
            if (mStarted) {
                stop();
            }
            mStarted = true;
            mCountDown = mCountdownTipSecond;
            // 触发倒计时的延迟时间根据录音时长来
            long countDelay = (IMUIManager.getInstance().getMaxRecordDuration() - mCountdownTipSecond * 1000);
            mMainHandler.postDelayed(this, countDelay);
        }

        public void stop() {
            // stop() is idempotent. It also resets the count so that the next start() begins again
            // from 10.
            if (!mStarted) {
                return;
            }

            mStarted = false;
            mMainHandler.removeCallbacks(this);

            mCountDown = mCountdownTipSecond;
        }
    }

    /**
     * Runs on the main looper, so the start, stop and timeout steps requested from the ASR
     * callbacks all execute on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case VoicePlugin.EVENT_STARTED:
                    onRecordStarted();
                    break;
                case VoicePlugin.EVENT_STOPPED:
                    stopRecord();
                    break;
                case VoicePlugin.EVENT_TIMEOUT:
                    onTimeout();
                    break;
                case EVENT_SHOW_TOAST:
                    // The toast is shown only when the panel is visible and a message is actually
                    // pending.
                    if (mIsOnTop && mToastStore != 0) {
                        ToastUtils.showCustomToast(getActivity(), getResources().getString(mToastStore), -10000, Gravity.CENTER, inflate(getContext(), R.layout.xm_sdk_toast_icon_view, null));
                        mToastStore = 0;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public VoicePlugin(Context context) {
        this(context, null);
    }

    public VoicePlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Requires getActivity() to be non-null during construction. The vibrator is null-checked
        // before it is used.
        vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public int getPluginIcon() {
        return R.drawable.icon_voice;
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.xm_sdk_app_plugin_voice);
    }

    @Override
    public void onOpen() {
        if (EnvUtils.isDebug()) {
            Log.e(TAG, "onOpen:voice");
        }
        // Marks the panel visible and prepares the record popup before any press can show it.
        mIsOnTop = true;
        VoiceRecordPopHelper.getInstance().prepare(getContext());
        InputTypeManager.getInstance().setInputType("inputTypeVoice");
    }

    @Override
    public void onLifecyclePause() {
        mIsOnTop = false;
    }

    @Override
    public void onLifecycleResume() {
        mIsOnTop = true;
        // When the panel resumes, it tries to deliver a toast that was stored while it was paused.
        mMainHandler.sendEmptyMessage(EVENT_SHOW_TOAST);
    }

    @Override
    public void onClose() {
        // Drops every pending handler message and runnable, including the timeout and the
        // countdown ticks. mRecordState is left unchanged.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reached through EVENT_STARTED after doRecord. It enters RECORDING, calls
     * ExoPlayerManager.reportAndPause, starts the countdown and schedules EVENT_TIMEOUT at the
     * maximum record duration.
     */
    private void onRecordStarted() {
        setRecordState(RECORD_STATE_RECORDING);
        ExoPlayerManager.getInstance().reportAndPause();
        mRemainTimeRunnable.start();
        mMainHandler.sendEmptyMessageDelayed(EVENT_TIMEOUT, IMUIManager.getInstance().getMaxRecordDuration());
    }

    /**
     * Moving to IDLE first lets onRecordStateChange stop the countdown and clear the handler
     * queue, which also removes the pending timeout. That clearing happens only if the state
     * actually changed.
     */
    private void stopRecord() {
        setRecordState(RECORD_STATE_IDLE);

        // 停止录音
        IMClient.getInstance().stopVoiceRecord();
        AudioRecordHelper.Companion.getInstance().stopListening();
    }

    private void cancelRecord() {
        // The flag is set before stopping, so an ASR success that arrives later neither sends a
        // message nor shows the empty-speech toast.
        cancelRecord = true;
        setRecordState(RECORD_STATE_IDLE);
        // 停止录音
        IMClient.getInstance().cancelVoiceRecord();
        AudioRecordHelper.Companion.getInstance().stopListening();
    }

    private void onTimeout() {
        // On reaching the maximum duration, recording stops the same way as a normal release, and
        // any recognized text is still sent.
        mRemainTimeRunnable.stop();
        // 停止录音
        IMClient.getInstance().stopVoiceRecord();
        setRecordState(RECORD_STATE_IDLE);
        AudioRecordHelper.Companion.getInstance().stopListening();
    }


    /**
     * Called only after the microphone permission check passes. EVENT_STARTED is posted instead of
     * being handled inline, so onRecordStarted runs after the current touch handling finishes.
     */
    private void doRecord() {
        cancelRecord = false;
        dispatchEvent(393216);
        mMainHandler.sendEmptyMessage(EVENT_STARTED);
        ASRManager.getInstance().startListening2(getContext(), new ASRManager.ASRResultCallback() {
            @Override
            public void failed(String requestId, String error) {
                if (EnvUtils.isDebug()) {
                    Log.e(TAG, "failed:" + error);
                }
                // On failure, recording only stops. The popup is not dismissed here.
                mMainHandler.sendEmptyMessage(EVENT_STOPPED);
            }

            @Override
            public void success(String requestId, String text) {
                LogUtil.reportLoganWithTag(TAG, "ASR解析成功，" + text);
                // The stop is requested before the text is checked. An empty or whitespace-only
                // result such as "  " shows a toast and returns before dismiss, unless the gesture
                // was cancelled.
                mMainHandler.sendEmptyMessage(EVENT_STOPPED);
                if (!cancelRecord && (StringUtils.isEmpty(text) || StringUtils.isEmpty(text.trim()))) {
                    KLToast.showShort(getContext(), "你好像没有说话~");
                    return;
                }
                if (!cancelRecord) {
                    // The recognized text is sent as an ordinary text message marked with the
                    // VOICE_INPUT source.
                    IMMessage msg = MessageFactory.createTextMessage(getContext(), text, UserMessageSource.VOICE_INPUT, sessionContext);
                    IMUIManager.getInstance().sendSimpleMessage(msg, sessionContext, false);
                }
                VoiceRecordPopHelper.getInstance().dismiss();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateInitView(LayoutInflater inflater, ViewGroup parent) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.xm_sdk_send_panel_plugin_voice_layout, parent, false);
        View afflatusView = layout.findViewById(R.id.iv_afflatus);
        afflatusView.setOnClickListener(v -> {
            dispatchEvent(524288);
        });
        View keyImageView = layout.findViewById(R.id.open_keyboard);
        keyImageView.setOnClickListener(v -> {
            dispatchEvent(458752);
            reportSwitchToInputOnClickEvent();
        });
        voiceView = layout.findViewById(R.id.tv_talk);
        voiceView.setFocusable(true);
        // Returning false while the panel is forbidden, or while the agent is replying, means no
        // recording can begin.
        voiceView.setOnTouchListener((v, event) -> {
            if (isForbidden()) {
                return false;
            }
            SessionContext context = sessionContext;
            if (context != null && context.isAgentReplying()) {
                KLToast.showToast(MainApplication.getAppContext(), "仔仔回复完后可使用该功能", Toast.LENGTH_SHORT);
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stops parent views from taking over the gesture, so a drag upward stays with the
                // talk button.
                requestDisallowInterceptTouchEvent(true);
                reportTalkBtnOnClickEvent();
            }
            if (v == voiceView) {
                // The original event may be recycled after dispatch, so a copy is posted and then
                // recycled once it has been handled.
                final MotionEvent copy = MotionEvent.obtain(event);
                post(() -> {
                    handleTalkBtnTouchEventListener(copy);
                    copy.recycle();
                });
                return true;
            }
            return false;
        });
        this.voiceView.setContentDescription(getResources().getString(R.string.xm_sdk_voice_record_btn_text));

        // The afflatus button is shown only when SendPanelHornConfig is enabled.
        if (!SendPanelHornConfig.isEnabled()) {
            afflatusView.setVisibility(GONE);
        } else {
            afflatusView.setVisibility(VISIBLE);
        }
        return layout;
    }

    private TextView voiceView;

    /**
     * The threshold is the on-screen Y of the top of the record-press area. For example, with the
     * top at 1500, a press at rawY 1600 starts recording, a move to 1400 shows cancel, and a
     * release at 1400 cancels while a release at 1600 sends.
     */
    private void handleTalkBtnTouchEventListener(final MotionEvent event) {
        int[] location = new int[2];
        View recordPressArea = VoiceRecordPopHelper.getInstance().getRecordPressArea();

        // If the popup has no press area yet, all touches are ignored.
        if (recordPressArea == null) {
            return;
        }
        recordPressArea.getLocationOnScreen(location);
        int touchY = location[1];
        int pointerId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();
        Object tag = voiceView.getTag();
        // A null tag means no finger is being tracked, so only a down event at or below the
        // threshold can start recording and claim the pointer id.
        if (tag == null) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                if (event.getRawY() > touchY) {
                    startRecord();
                    voiceView.setTag(pointerId);
                }
            }
            return;
        }
        int targetPointer = (int) tag;
        if (EnvUtils.isDebug()) {
            Log.e(TAG, "targetPointer:" + targetPointer + "  pointerId:" + pointerId);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // A move is ignored if the tracked pointer is no longer in the event.
            int index = event.findPointerIndex(targetPointer);
            if (EnvUtils.isDebug()) {
                Log.e(TAG, "ACTION_MOVE index:" + index);
            }
            if (index < 0) {
                return;
            }
            if (event.getRawY() < touchY) {
                setRecordState(RECORD_STATE_CANCEL);
            } else {
                setRecordState(RECORD_STATE_RECORDING);
            }
            return;
        }
        // Up events from fingers other than the tracked one are ignored.
        if (targetPointer != pointerId) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                if (EnvUtils.isDebug()) {
                    Log.e(TAG, "ACTION_UP");
                }
                if (event.getRawY() < touchY) {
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
                // Clearing the tag lets the next press start a new recording.
                voiceView.setTag(null);
                VoiceRecordPopHelper.getInstance().dismiss();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (EnvUtils.isDebug()) {
                    Log.e(TAG, "ACTION_CANCEL");
                }
                cancelRecord();
                voiceView.setTag(null);
                VoiceRecordPopHelper.getInstance().dismiss();
                break;
            }
        }
    }

    private int mRecordState;

    /**
     * The status is always forwarded to VoicePlayManager, but the change hooks run only when the
     * state actually differs. onRecordStateChange runs before mRecordState is updated, so
     * updateCancelDrawable can compare against the previous state.
     */
    private void setRecordState(int recordState) {
        LogUtil.reportLoganWithTag(TAG, "setRecordState :{0},{1}", recordState, mRecordState);
        VoicePlayManager.getInstance().setStatus(recordState);
        if (mRecordState != recordState) {
            onRecordStateChange(recordState);
            mRecordState = recordState;
        }
    }

    private void onRecordStateChange(int state) {
        // When the activity is not valid, the side effects are skipped, but mRecordState is still
        // updated by the caller.
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        switch (state) {
            case RECORD_STATE_IDLE:
                updateCancelDrawable(state);
                mRemainTimeRunnable.stop();
                // Clears every queued message, including the timeout, any pending start and any
                // deferred toast.
                mMainHandler.removeCallbacksAndMessages(null);
                break;
            case RECORD_STATE_PREPARE:
                updateCancelDrawable(state);
                if (vb != null) {
                    // Vibrates with a pattern of a 10 ms wait followed by a 20 ms buzz, and −1
                    // means the pattern does not repeat.
                    vb.vibrate(new long[]{10, 20}, -1);
                }
                VoiceRecordPopHelper.getInstance().show(getRootView(), getActivity() instanceof HomeActivity);
                break;
            case RECORD_STATE_CANCEL:
                updateCancelDrawable(state);
                break;
            case RECORD_STATE_RECORDING:
                updateCancelDrawable(state);
                break;

        }
    }

    /**
     * Only the RECORDING↔CANCEL transitions switch the popup's look. For example,
     * PREPARE→RECORDING changes nothing here.
     */
    private void updateCancelDrawable(int state) {
        if (mRecordState == state) {
            return;
        }
        if (state == RECORD_STATE_CANCEL && mRecordState == RECORD_STATE_RECORDING) {
            VoiceRecordPopHelper.getInstance().setCancel();
        } else if (state == RECORD_STATE_RECORDING && mRecordState == RECORD_STATE_CANCEL) {
            VoiceRecordPopHelper.getInstance().setRecording();
        }
    }

    /**
     * Nothing is reported without a page key. A missing agent is reported with an empty agent_id.
     */
    private void reportTalkBtnOnClickEvent() {
        if (sessionContext == null || sessionContext.getPageInfoKey() == null) {
            return;
        }
        AgentInfo agent = sessionContext.getAgentInfo();
        Map<String, Object> param1 = new HashMap<>(1);
        param1.put("agent_id", agent == null ? "" : agent.agentId);
        StatisticsUtils.clickEvent(sessionContext.getPageInfoKey(),
                "b_smartassistant_hgp0xi4l_mc", sessionContext.getCid(), StatisticsUtils.createValLab(param1));
    }

    private void startRecord() {
        IPermissionGuard guard = Privacy.createPermissionGuard();
        // A positive result means the microphone is granted, so the state moves to PREPARE and
        // recording begins. Otherwise the permission is requested and nothing is recorded on this
        // press, even if the user then grants it.
        if (guard.checkPermission(getContext(), "Microphone", "YOUR_PRIVACY_TOKEN") > 0) {
            setRecordState(RECORD_STATE_PREPARE);
            doRecord();
        } else {
            PermissionDescriptionView permissionDescriptionView = new PermissionDescriptionView(getContext());
            sessionContext.showPermissionDescription(permissionDescriptionView);
            guard.requestPermission(getActivity(), "Microphone", "YOUR_PRIVACY_TOKEN", (PermissionCallbackMain) (permission, result) -> {
                if (result <= 0) {
                    // On denial, the rationale dialog is shown only if no listener consumed the
                    // dispatched event. The description view is hidden in either case.
                    if (!dispatchEvent(262144)) {
                        ViewUtils.showPermRationaleDlg(getContext(), R.string.xm_sdk_perm_audio);
                    }
                }
                sessionContext.hidePermissionDescription(permissionDescriptionView);
            });
        }
    }


    /**
     * Reports the switch to keyboard input with button_name "0". It is skipped when there is no
     * page key.
     */
    private void reportSwitchToInputOnClickEvent() {
        if (sessionContext == null || sessionContext.getPageInfoKey() == null) {
            return;
        }
        AgentInfo agent = sessionContext.getAgentInfo();
        Map<String, Object> param1 = new HashMap<>(2);
        param1.put("agent_id", agent == null ? "" : agent.agentId);
        param1.put("button_name", "0");
        StatisticsUtils.clickEvent(sessionContext.getPageInfoKey(),
                "b_smartassistant_fnamvos4_mc", sessionContext.getCid(), StatisticsUtils.createValLab(param1));
    }
}
