/*
 * Receives Agora RTC engine callbacks, logs them, and forwards the ones the call screen needs to a
 * VoiceCallActivity that is held only weakly. Connection state drives the call's lifetime. A
 * failed state ends the call at once. A reconnecting state flags a network error and starts a
 * one-minute timer that ends the call unless a later state change cancels it. That timer's
 * subscription is the only mutable state, and release cancels it.
 */
package com.meituan.like.android.im.voicecall;

import android.app.Activity;

import com.meituan.like.android.common.utils.LogUtil;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RtcEngineEventHandler extends IRtcEngineEventHandler {

  /**
   * Held weakly so this handler does not keep the screen from being collected; each forward
   * re-checks that the referent is still a VoiceCallActivity.
   */
  private final WeakReference<Activity> activity;

  public RtcEngineEventHandler(Activity activity) {
    this.activity = new WeakReference<>(activity);
  }

  private static final String TAG = "VoiceCall  ";

  /**
   * Pending give-up timer started by a reconnecting state; stays null until the first reconnect.
   */
  private Subscription netErrorSubscription;

  /**
   * Does nothing if the activity was collected or is some other Activity type.
   */
  private void leaveChannel() {
    Activity current = activity.get();
    if (current instanceof VoiceCallActivity) {
      ((VoiceCallActivity) current).leaveChannel("连接中断，通话结束");
    }
  }

  @Override
  public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    super.onAudioVolumeIndication(speakers, totalVolume);
    for (AudioVolumeInfo speaker : speakers) {
      final int uid = speaker.uid;
      final int volume = speaker.volume;
      Activity current = activity.get();
      // Agora reports uid 0 for the local speaker, so the flag is true for this device and false
      // for remote users.
      if (current instanceof VoiceCallActivity) {
        ((VoiceCallActivity) current).audioVolumeIndication(uid == 0, volume);
      }
      LogUtil.logDebug("AudioVolume User ID: " + uid + ", Volume: " + volume);
    }
  }

  @Override
  public void onConnectionLost() {
    super.onConnectionLost();
    LogUtil.reportLoganWithTag(TAG, "onConnectionLost");
  }

  @Override
  public void onConnectionStateChanged(int state, int reason) {
    super.onConnectionStateChanged(state, reason);
    LogUtil.reportLoganWithTag(TAG, "onConnectionStateChanged: " + state + " " + reason);
    // 5: connection failed, 4: reconnecting
    if (state == Constants.CONNECTION_STATE_FAILED) {
      leaveChannel();
    } else if (state == Constants.CONNECTION_STATE_RECONNECTING) {
      Activity current = activity.get();
      if (current instanceof VoiceCallActivity) {
        ((VoiceCallActivity) current).setNetworkError();
      }
      // Any earlier timer is cancelled first, so repeated reconnecting events restart the
      // one-minute window instead of stacking timers.
      if (netErrorSubscription != null && !netErrorSubscription.isUnsubscribed()) {
        netErrorSubscription.unsubscribe();
      }
      // Give up the call if reconnecting does not succeed within one minute
      netErrorSubscription = Observable.timer(1, TimeUnit.MINUTES)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(l->{
                   leaveChannel();
                 });
    } else {
      // Any other state, such as being connected again, cancels the pending give-up timer.
      if (netErrorSubscription != null && !netErrorSubscription.isUnsubscribed()) {
        netErrorSubscription.unsubscribe();
      }
    }
  }

  @Override
  public void onError(int err) {
    super.onError(err);
    LogUtil.reportLoganWithTag(TAG, "onError：" + err);
  }

  @Override
  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    super.onJoinChannelSuccess(channel, uid, elapsed);
    LogUtil.reportLoganWithTag(TAG, "onJoinChannelSuccess " + uid + " " + channel);
  }

  @Override
  public void onLeaveChannel(RtcStats stats) {
    super.onLeaveChannel(stats);
    LogUtil.reportLoganWithTag(TAG, "onLeaveChannel success");
    // The engine is torn down only after the leave has been confirmed by this callback.
    if (activity.get() instanceof VoiceCallActivity) {
      ((VoiceCallActivity) activity.get()).destroyRtcEngine(0);
    }
  }

  /**
   * Cancels a pending give-up timer so it cannot end a call after the handler is discarded; it
   * does nothing when no timer is active.
   */
  public void release() {
    if (netErrorSubscription != null && !netErrorSubscription.isUnsubscribed()) {
      netErrorSubscription.unsubscribe();
    }
  }
}
