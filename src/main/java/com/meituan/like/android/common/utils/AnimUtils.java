/*
 * Builds slide-and-fade AnimationSets for views entering from, or leaving toward, the bottom; each
 * call returns a new set, so callers can start them on different views independently.
 */
package com.meituan.like.android.common.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimUtils {
    /**
     * Used by both the translate and alpha parts, so the slide and the fade finish together.
     */
    private static final long ANIMATION_DURATION = 200L;

    public static AnimationSet getBottomInAnimation() {
        // Passing true makes the set share one interpolator, so the accelerate interpolator set
        // below applies to both child animations.
        AnimationSet animationSetDown = new AnimationSet(true);
        // Y moves from 2, twice the view's own height below its laid-out spot, to 0, while X stays
        // at 0.
        Animation scaleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2,
                Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        animationSetDown.addAnimation(scaleAnimation);

        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        animationSetDown.addAnimation(alphaAnimation);

        animationSetDown.setInterpolator(new AccelerateInterpolator());

        return animationSetDown;
    }

    public static AnimationSet getBottomOutAnimation() {
        AnimationSet animationOut = new AnimationSet(true);
        // Mirror of the entry animation: Y goes from 0 to twice the view's height while alpha goes
        // from 1 to 0.
        Animation scaleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        animationOut.addAnimation(scaleAnimation);

        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        animationOut.addAnimation(alphaAnimation);

        animationOut.setInterpolator(new AccelerateInterpolator());

        return animationOut;
    }
}
