/*
 * Drives the call screen's animation on one view through the connecting, listening, speaking and
 * thinking states. Two anchor views mark a top and a bottom position, and initAnimViewTranslationY
 * turns their screen centres into translationY offsets that the vertical moves run between. Every
 * public animation first checks isValid, so setAnimView and setAnchorPointView must both be called
 * before anything moves. Most work is posted to the view's queue so sizes and screen positions are
 * read on the UI thread after layout. Only the connecting animation is kept in connectingAnimSet,
 * and that is the set cancelAllAnim stops.
 */
package com.meituan.like.android.im.voicecall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;

/**
 * 通话动画代理类
 */
public class VoiceCallAnimProxy {

    /**
     * 默认 translationY 值
     */
    private static final float DEFAULT_TRANSLATION = -10000f;

    /**
     * 动画 View
     */
    private View animView;

    /**
     * 上方锚点 View
     */
    private View topAnchorPointView;

    /**
     * 下方锚点 View
     */
    private View bottomAnchorPointView;

    /**
     * 记录当前的 Scala 值
     */
    private float currentScalaValue = -1;

    /**
     * 设置正常状态的 translationY 值
     */
    private float animViewTopTranslationY = DEFAULT_TRANSLATION;

    /**
     * 设置下滑状态的 translationY 值
     */
    private float animViewBottomTranslationY = DEFAULT_TRANSLATION;

    /**
     * 动画集合
     */
    private AnimatorSet connectingAnimSet;

    /**
     * 设置 View 坐标 translationY 相关值
     */
    private void initAnimViewTranslationY() {
        // Computes only once: after both offsets hold real values, later calls keep them even if
        // the anchors have since moved.
        if (animViewTopTranslationY != DEFAULT_TRANSLATION && animViewBottomTranslationY != DEFAULT_TRANSLATION) {
            return;
        }
        // Each offset places the view's centre on the anchor's centre: anchor centerY minus half
        // the view height minus the view's top. For example, an anchor centre at 800, a height of
        // 200 and a top of 300 give 800 - 100 - 300 = 400.
        int animViewHeight = animView.getHeight();
        Rect animViewLocationRect = ViewUtils.getLocationRectOnScreen(animView);
        animViewTopTranslationY = ViewUtils.getLocationRectOnScreen(topAnchorPointView).centerY()
                - (animViewHeight / 2f) - animViewLocationRect.top;
        animViewBottomTranslationY = ViewUtils.getLocationRectOnScreen(bottomAnchorPointView).centerY()
                - (animViewHeight / 2f) - animViewLocationRect.top;
    }

    /**
     * 停止所有动画
     */
    public void cancelAllAnim() {
        // Only the set stored by connectingAnim is cancelled; animations started by the other
        // methods are not held here.
        if (connectingAnimSet != null) {
            connectingAnimSet.cancel();
        }
    }

    /**
     * 连接中
     */
    public void connectingAnim() {
        if (!isValid()) {
            return;
        }
        // Posting defers the work until the view has been laid out, so getHeight and the screen
        // rects are not still zero.
        animView.post(() -> {
            initAnimViewTranslationY();
            // Stops any earlier infinite pulse before a new one starts, so two loops never drive
            // the same scale properties.
            cancelAllAnim();
            // 初始化起始位置
            animView.setTranslationY(animViewTopTranslationY);
            // The view fades from 0 to 0.6 over 200 ms, then pulses between 0.8 and 1.1 scale
            // every 500 ms, reversing without end.
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(animView, "alpha", 0f, 0.6f);
            fadeInAnimator.setDuration(200);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animView, "scaleX", 0.8f, 1.1f);
            scaleXAnimator.setDuration(500);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scaleXAnimator.addUpdateListener(valueAnimator -> {
                if (valueAnimator != null) {
                    currentScalaValue = (float) valueAnimator.getAnimatedValue();
                }
            });
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animView, "scaleY", 0.8f, 1.1f);
            scaleYAnimator.setDuration(500);
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            AnimatorSet connectingAnimatorSet = new AnimatorSet();
            // Played in sequence, so the pulse starts only after the fade-in has finished.
            connectingAnimatorSet.playSequentially(fadeInAnimator, scaleAnimatorSet);
            connectingAnimatorSet.start();
            // Kept so cancelAllAnim, the volume methods and thinkingAnim can stop the endless
            // pulse.
            connectingAnimSet = connectingAnimatorSet;
        });
    }

    /**
     * 聆听中，根据音量变化的 Scala 动画
     * @param volume 音量
     */
    public void listeningScalaAnimFromVolume(float volume) {
        if (!isValid()) {
            return;
        }
        animView.post(() -> {
            // The pulse must be stopped first, or its next frame would overwrite the scale set
            // below.
            cancelAllAnim();
            // Linear mapping: a volume of 0 gives 1.6, 0.5 gives 2.0 and 1 gives 2.4, the same
            // scale thinkingAnim starts from.
            float scaleValue = volume * 0.8f + 1.6f;
            animView.setScaleX(scaleValue);
            animView.setScaleY(scaleValue);
            currentScalaValue = scaleValue;
            LogUtil.logDebug("CallAnimProxy listeningScalaAnimFromVolume currentScala: " + scaleValue);
        });
    }

    /**
     * 聆听中，上下平移动画
     */
    public void listeningTranslationAnim() {
        if (!isValid()) {
            return;
        }
        animView.post(() -> {
            initAnimViewTranslationY();
            // Slides from the top offset to the bottom one in 500 ms; the animator is not stored,
            // so cancelAllAnim does not stop it.
            ObjectAnimator downAnimator = ObjectAnimator.ofFloat(animView, "translationY",
                    animViewTopTranslationY, animViewBottomTranslationY);
            downAnimator.setDuration(500);
            downAnimator.start();
        });
    }

    /**
     * 设置上下方的坐标锚点
     * @param topAnchorPointView 上方锚点
     * @param bottomAnchorPointView 下方锚点
     */
    public void setAnchorPointView(View topAnchorPointView, View bottomAnchorPointView) {
        this.topAnchorPointView = topAnchorPointView;
        this.bottomAnchorPointView = bottomAnchorPointView;
        // The offsets are computed early only when the anim view is already set; if it is not, the
        // animations compute them lazily.
        if (isValid()) {
            animView.post(this::initAnimViewTranslationY);
        }
    }

    /**
     * 说话中，透明度动画
     */
    public void speakingAlphaAnim() {
        if (!isValid()) {
            return;
        }
        // Runs directly on the calling thread without posting, raising alpha from the connecting
        // level of 0.6 to 0.85.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(animView, "alpha", 0.6f, 0.85f);
        fadeInAnimator.setDuration(500);
        fadeInAnimator.start();
    }

    /**
     * 说话中，根据音量变化的 Scala 动画
     * @param volume 音量
     */
    public void speakingScalaAnimFormVolume(float volume) {
        if (!isValid()) {
            return;
        }
        animView.post(() -> {
            cancelAllAnim();
            // Same mapping as the listening case: a volume of 0.25 gives 0.2 + 1.6 = 1.8.
            float scaleValue = volume * 0.8f + 1.6f;
            animView.setScaleX(scaleValue);
            animView.setScaleY(scaleValue);
            currentScalaValue = scaleValue;
            LogUtil.logDebug("CallAnimProxy speakingScalaAnimFormVolume currentScala: " + scaleValue);
        });
    }

    /**
     * 思考中动画
     */
    public void thinkingAnim() {
        if (!isValid()) {
            return;
        }
        animView.post(() -> {
            cancelAllAnim();
            initAnimViewTranslationY();
            // 初始化起始缩放
            float startScala = 2.4f;
            animView.setScaleX(startScala);
            animView.setScaleY(startScala);
            LogUtil.logDebug("CallAnimProxy thinkingAnim startScala: " + startScala);
            // Moves the view back from the bottom offset up to the top one.
            ObjectAnimator downAnimator = ObjectAnimator.ofFloat(animView, "translationY",
                    animViewBottomTranslationY, animViewTopTranslationY);
            downAnimator.setDuration(500);
            downAnimator.start();
            // Over 300 ms the view fades from 0.85 to 0.6 and shrinks from 2.4 to 0.8, speeding up
            // towards the end.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animView, "alpha", 0.85f, 0.6f);
            alphaAnimator.setDuration(300);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animView, "scaleX", startScala, 0.8f);
            scaleXAnimator.setDuration(300);
            scaleXAnimator.setInterpolator(new AccelerateInterpolator());
            scaleXAnimator.addUpdateListener(valueAnimator -> {
                if (valueAnimator != null) {
                    currentScalaValue = (float) valueAnimator.getAnimatedValue();
                }
            });
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animView, "scaleY", startScala, 0.8f);
            scaleYAnimator.setDuration(300);
            scaleYAnimator.setInterpolator(new AccelerateInterpolator());
            AnimatorSet connectingAnimatorSet = new AnimatorSet();
            connectingAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
            AnimatorSet downSet = new AnimatorSet();
            // The upward move plays first, then the fade and the shrink run together.
            downSet.playSequentially(downAnimator, connectingAnimatorSet);
            downSet.start();
        });
    }

    /**
     * View 是否有效
     * @return true 有画布； false 画布未初始化
     */
    public boolean isValid() {
        // All three views must be set; anchor views alone cannot produce offsets.
        return animView != null && topAnchorPointView != null && bottomAnchorPointView != null;
    }

    /**
     * Stops the stored connecting animation when the owner is destroyed.
     */
    public void onDestroy() {
        cancelAllAnim();
    }

    /**
     * Unlike setAnchorPointView, this does not trigger offset computation.
     */
    public void setAnimView(View animView) {
        this.animView = animView;
    }
}
