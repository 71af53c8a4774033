/*
 * Backs the voice-playback switch icon in a chat page. The switch state is read from and written
 * to two key-value stores, and the string store wins whenever it holds a valid value. bindView
 * paints the icon, subscribes it to the combined playing state of TTS synthesis and the audio
 * player to drive a speaking animation and keep the screen on, and sets a click listener that
 * flips the switch. Turning the switch off stops TTS playback through TtsPlayManager.
 */
package com.meituan.like.android.im.manager.tts;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.meituan.like.android.R;
import com.meituan.like.android.common.api.Function0R;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.im.manager.guide.NewUserGuideManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class VoicePlayManager {

    /**
     * One subscription per bound icon: the pages of a pager each bind their own, and all stay live
     * until unsubscribe releases them.
     */
    public final CompositeSubscription subscription = new CompositeSubscription();
    /**
     * Written by callers through setStatus; isPlaying treats 1 and 2 as playing.
     */
    public int status = 0;

    private VoicePlayManager() {
    }

    public static class SingletonHolder {
        public static final VoicePlayManager instance = new VoicePlayManager();

        public static VoicePlayManager getInstance() {
            return SingletonHolder.instance;
        }
    }

    public static VoicePlayManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 是否正在播放
     *
     * @return true, 播放, false, 没有播放
     */
    public boolean isPlaying() {
        // Derived only from status, not from the playing subjects used for the animation.
        return status == 2
                || status == 1;

    }

    /**
     * A "1" or "0" in the string store decides the result; any other value falls back to the
     * boolean store, which defaults to enabled when unset.
     */
    public boolean isPlayEnabled() {
        String isTTSOpen = com.meituan.msi.MsiStorage.getString("isTTSOpen");
        if ("1".equals(isTTSOpen) || "0".equals(isTTSOpen)) {
            return "1".equals(isTTSOpen);
        } else {
            boolean playStatus = CIPStorageUtil.getInstance().getBoolean("VoicePlaySwitch", true);
            LogUtil.reportLoganWithTag("VoicePlayManager", "playStatus " + playStatus);
            return playStatus;
        }
    }

    /**
     * Icon updates are posted to the main thread, so the view is touched there and the weak
     * reference may be empty by then.
     */
    public void postUpdateIcon(WeakReference<ImageView> ivReference) {
        UIHandlerUtils.getMainHandler().post(() -> updateIcon(ivReference));
    }

    private void updateIcon(WeakReference<ImageView> ivReference) {
        if (ivReference.get() != null) {
            ivReference.get().setBackgroundResource(isPlayEnabled() ? R.drawable.icon_play_enable : R.drawable.icon_play_disable);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Emits true while either TTS synthesis or the audio player reports playing.
     */
    public static Boolean or(Boolean tts, Boolean audio) {
        return tts || audio;
    }

    /**
     * Each call adds another status subscription that stays alive until unsubscribe(), even when
     * the view behind the weak reference is gone.
     */
    public void bindView(final WeakReference<ImageView> ivReference, Function0R sessionContextGetter) {
        postUpdateIcon(ivReference);
        subscribeStatus(ivReference);
        ImageView imageView = ivReference.get();
        if (imageView != null) {
            imageView.setOnClickListener(v -> onClick(imageView, sessionContextGetter, ivReference, v));
        }
    }

    public void unsubscribe() {
        subscription.clear();
    }

    public static void onError(Throwable e) {
        // ignored.
    }

    private void onClick(ImageView ivRef, Function0R sessionContextGetter, WeakReference<ImageView> imageViewWeakReference, View v) {
        // curStatus is the state after the click, the opposite of the current one; it is saved
        // before the posted icon update runs, so the icon shows the new state.
        final boolean curStatus = !isPlayEnabled();
        saveSwitchState(curStatus);
        reportClick(ivRef, curStatus, sessionContextGetter);
        postUpdateIcon(imageViewWeakReference);
        // Turning off stops queued and current TTS and freezes the speaking animation if it is
        // running.
        if (!curStatus) {
            //关闭语音之后停止播放
            TtsPlayManager.getInstance().stopPlay("VoicePlayManager !curStatus");
            if (ivRef.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable drawable = (AnimationDrawable) ivRef.getBackground();
                if (drawable != null && drawable.isRunning()) {
                    drawable.stop();
                }
            }
            //用户点击语音开关，直接隐藏语音开关引导
            NewUserGuideManager.getInstance().hideVolumeGuide();
        }
    }

    public final void reportClick(View ivRef, boolean curStatus, Function0R sessionContextGetter) {
        // The listener only reports when sessionContextGetter yields that session type. Its call()
        // is invoked twice, so it should return the same object each time.
        if (sessionContextGetter == null || !(sessionContextGetter.call() instanceof com.sankuai.xm.imui.session.SessionContext)) return;
        com.sankuai.xm.imui.session.SessionContext sessionContext = (com.sankuai.xm.imui.session.SessionContext) sessionContextGetter.call();
        // An agent id stays empty when the session has no agent info.
        String agentId = "";
        if (sessionContext.getAgentInfo() != null) {
            agentId = sessionContext.getAgentInfo().agentId;
        }
        Map<String, Object> val = new HashMap<>(2);
        val.put("agent_id", agentId);
        val.put("switch_status", curStatus ? "on" : "off");
        StatisticsUtils.clickEvent(ivRef, "b_smartassistant_tdvua9le_mc", sessionContext.getCid(), StatisticsUtils.createValLab(val));
    }

    /**
     * Both stores are written so that isPlayEnabled gives the same answer whichever one it reads.
     */
    public void saveSwitchState(boolean curStatus) {
        CIPStorageUtil.getInstance().setBoolean("VoicePlaySwitch", curStatus);
        com.meituan.msi.MsiStorage.putString("isTTSOpen", curStatus ? "1" : "0");
    }


    /**
     * combineLatest emits only once both subjects have emitted, then on every change of either;
     * results are delivered on the main thread.
     */
    public final void subscribeStatus(final WeakReference<ImageView> ivRef) {
        subscription.add(Observable.combineLatest(TtsSynthesisManager.playingSubject.asObservable(), AudioPlayer.playStateSubject.asObservable(),
                        VoicePlayManager::or)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isPlaying -> updatePlayAnimation(ivRef, isPlaying), VoicePlayManager::onError));

    }

    public static void setKeepScreenOn(Boolean isPlaying) {
        CommonUtil.setKeepScreenOn(isPlaying);
    }

    /**
     * The screen is kept on whenever anything is playing, even when the icon's view is gone.
     */
    private void updatePlayAnimation(WeakReference<ImageView> ivRef, Boolean isPlaying) {
        UIHandlerUtils.postRunnable(() -> setKeepScreenOn(isPlaying));
        ImageView imageView = ivRef.get();
        if (imageView == null) {
            return;
        }
        // A background that is already an animation is started only if it is stopped; otherwise
        // the speaking animation is loaded, set and started.
        if (isPlaying) {
            if (imageView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable a = (AnimationDrawable) imageView.getBackground();
                if (a != null && !a.isRunning()) {
                    a.start();
                }
            } else {
                AnimationDrawable a = (AnimationDrawable) ContextCompat.getDrawable(imageView.getContext(), R.drawable.play_aloud_anim);
                imageView.setBackground(a);
                a.start();
            }
        } else {
            // When playback ends the static icon is restored only if the animation was running,
            // and it again reflects the current switch state.
            if (imageView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable a = (AnimationDrawable) imageView.getBackground();
                if (a != null && a.isRunning()) {
                    a.stop();
                    imageView.setBackgroundResource(isPlayEnabled() ? R.drawable.icon_play_enable : R.drawable.icon_play_disable);
                }
            }
        }
    }
}
