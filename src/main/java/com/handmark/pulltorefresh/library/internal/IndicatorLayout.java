/*
 * Draws a floating arrow indicator that slides in and out and rotates its arrow half a turn. show
 * and hide run the slide animations on the whole frame, while flip and unflip rotate only the
 * arrow image. The frame listens to its own slide animations, and the start and end callbacks set
 * its visibility, so visibility follows the last slide that ran. The mode picks only the slide
 * direction.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class IndicatorLayout extends FrameLayout implements Animation.AnimationListener {

    public Animation inAnim;
    public Animation outAnim;
    public final Animation unflipAnimation;
    public final Animation flipAnimation;
    public ImageView arrowImageView;

    public IndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        // Centres the arrow with the same indicator_internal_padding margin on all four sides.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
        layoutParams.topMargin = padding;
        layoutParams.leftMargin = padding;
        layoutParams.bottomMargin = padding;
        layoutParams.rightMargin = padding;
        this.arrowImageView = new ImageView(context);
        this.addView(this.arrowImageView, layoutParams);
        int bgRes = R.drawable.indicator_bg_top;
        int iconRes = R.drawable.pull_refresh_arrow_down;
        int inAnimRes;
        int outAnimRes;
        // Both branches set the same background and arrow images, so the mode changes only the
        // slide-in and slide-out resources.
        switch (mode) {
            case PULL_UP_TO_REFRESH:
                inAnimRes = R.anim.slide_in_from_bottom;
                outAnimRes = R.anim.slide_out_to_bottom;
                this.setBackgroundResource(bgRes);
                this.arrowImageView.setImageResource(iconRes);
                break;
            case PULL_DOWN_TO_REFRESH:
            default:
                inAnimRes = R.anim.slide_in_from_top;
                outAnimRes = R.anim.slide_out_to_top;
                // Both indicators get the background and arrow image
                this.setBackgroundResource(bgRes);
                this.arrowImageView.setImageResource(iconRes);
                break;
        }
        this.inAnim = AnimationUtils.loadAnimation(context, inAnimRes);
        // The listener goes on the slide animations only, so the rotate animations never change
        // the frame's visibility.
        this.inAnim.setAnimationListener(this);
        this.outAnim = AnimationUtils.loadAnimation(context, outAnimRes);
        this.outAnim.setAnimationListener(this);
        Interpolator interpolator = new LinearInterpolator();
        // Pivot at the image centre (relative to self, 0.5). FillAfter keeps the final angle after
        // the 150 ms run. unflipAnimation turns from -180 to 0, flipAnimation from 0 to -180.
        this.unflipAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        this.unflipAnimation.setInterpolator(interpolator);
        this.unflipAnimation.setDuration(150L);
        this.unflipAnimation.setFillAfter(true);
        this.flipAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        this.flipAnimation.setInterpolator(interpolator);
        this.flipAnimation.setDuration(150L);
        this.flipAnimation.setFillAfter(true);
    }

    /**
     * While an animation is attached, only inAnim counts as visible, so a frame still sliding out
     * already reports false. With no animation attached, the visibility flag decides.
     */
    public final boolean isVisible() {
        Animation animation = this.getAnimation();
        return animation != null ? inAnim == animation : this.getVisibility() == VISIBLE;
    }


    /**
     * After sliding out, the arrow's kept rotation is cleared and the frame becomes GONE. After
     * sliding in, it stays VISIBLE. Either way the finished animation is detached, so isVisible
     * falls back to the visibility flag.
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == this.outAnim) {
            this.arrowImageView.clearAnimation();
            this.setVisibility(GONE);
        } else if (animation == this.inAnim) {
            this.setVisibility(VISIBLE);
        }
        this.clearAnimation();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // Runs for both slides, so the outgoing slide is drawn even if the frame was not visible
        // when it began.
        this.setVisibility(VISIBLE);
    }

    /**
     * Rotates only the arrow image, so isVisible and the frame's visibility are unaffected.
     */
    public void unflip() {
        this.arrowImageView.startAnimation(this.unflipAnimation);
    }

    public void flip() {
        this.arrowImageView.startAnimation(this.flipAnimation);
    }

    public void hide() {
        this.startAnimation(this.outAnim);
    }

    public void show() {
        // Drops any rotation kept by setFillAfter, so the arrow reappears at its unrotated angle
        // before the frame slides in.
        this.arrowImageView.clearAnimation();
        this.startAnimation(this.inAnim);
    }
}
