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

/**
 * Indicator frame with one ImageView. Slide-in/out animations depend on the mode, and two 150 ms
 * rotations turn the image.
 */
public class c_2 extends FrameLayout implements Animation.AnimationListener {

    public Animation a_5;
    public Animation b;
    public final Animation e;
    public final Animation d;
    public ImageView c;

    public c_2(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
        layoutParams.topMargin = padding;
        layoutParams.leftMargin = padding;
        layoutParams.bottomMargin = padding;
        layoutParams.rightMargin = padding;
        this.c = new ImageView(context);
        this.addView(this.c, layoutParams);
        int bgRes = R.drawable.indicator_bg_top;
        int iconRes = R.drawable.pull_refresh_arrow_down;
        int inAnimRes;
        int outAnimRes;
        switch (mode) {
            case PULL_UP_TO_REFRESH:
                inAnimRes = R.anim.slide_in_from_bottom;
                outAnimRes = R.anim.slide_out_to_bottom;
                this.setBackgroundResource(bgRes);
                this.c.setImageResource(iconRes);
                break;
            case PULL_DOWN_TO_REFRESH:
            default:
                inAnimRes = R.anim.slide_in_from_top;
                outAnimRes = R.anim.slide_out_to_top;
                // Both indicators get the background and arrow image
                this.setBackgroundResource(bgRes);
                this.c.setImageResource(iconRes);
                break;
        }
        this.a_5 = AnimationUtils.loadAnimation(context, inAnimRes);
        this.a_5.setAnimationListener(this);
        this.b = AnimationUtils.loadAnimation(context, outAnimRes);
        this.b.setAnimationListener(this);
        Interpolator interpolator = new LinearInterpolator();
        // Pivot at the image centre (relative to self, 0.5). FillAfter keeps the final angle after
        // the 150 ms run. e turns from -180 to 0, d from 0 to -180.
        this.e = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        this.e.setInterpolator(interpolator);
        this.e.setDuration(150L);
        this.e.setFillAfter(true);
        this.d = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        this.d.setInterpolator(interpolator);
        this.d.setDuration(150L);
        this.d.setFillAfter(true);
    }

    public final boolean b() {
        Animation animation = this.getAnimation();
        // While an animation is running, this is true only for the slide-in. Otherwise it follows
        // visibility.
        return animation != null ? a_5 == animation : this.getVisibility() == VISIBLE;
    }


    /**
     * Only the slide animations have this listener. Ending the slide-out hides the frame and
     * resets the image's rotation.
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == this.b) {
            this.c.clearAnimation();
            this.setVisibility(GONE);
        } else if (animation == this.a_5) {
            this.setVisibility(VISIBLE);
        }
        this.clearAnimation();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // Made visible at start so the slide-in is seen from its first frame.
        this.setVisibility(VISIBLE);
    }

    public void c() {
        this.c.startAnimation(this.e);
    }

    public void d() {
        this.c.startAnimation(this.d);
    }

    public void a() {
        this.startAnimation(this.b);
    }

    public void e() {
        // Clears any held rotation before sliding in, so the image starts unrotated.
        this.c.clearAnimation();
        this.startAnimation(this.a_5);
    }
}
