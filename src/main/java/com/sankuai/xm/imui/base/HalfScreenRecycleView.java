/*
 * RecyclerView that can show only its lower half. In half-screen mode it clips drawing below the
 * middle, reports the top half as a padding offset and refuses gestures that start above the
 * middle. setShowHalfScreen switches modes either at once or through a 200 ms ValueAnimator. The
 * animator moves clipFraction between 0 and 0.5 of the height while isAnimating is true, and
 * during that time onDraw uses clipFraction instead of the fixed half. The view also tracks
 * whether a finger is down; the scrolling flag is set only from outside.
 */
package com.sankuai.xm.imui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class HalfScreenRecycleView extends RecyclerView {
    /**
     * Height divisor for the half-screen boundary: the cut sits at height / 2, for example 500 px
     * in a 1000 px tall view.
     */
    private static final int HALF_SCREEN_PROPORTION = 2;
    private static final float CLIP_FRACTION_HALF_SCREEN = 0.5f;
    private static final float CLIP_FRACTION_FULL_SCREEN = 0.0f;

    private boolean showHalfScreen = false;
    private boolean isAnimating = false;
    private boolean halfScreenEnable = true;
    private ValueAnimator animator;
    /**
     * Share of the height clipped away at the top while animating; 0 shows everything and 0.5
     * hides the top half.
     */
    private float clipFraction;
    private boolean isUserTouching = false;//用户是否正在触摸：手指在屏幕上时为true，手指抬起或取消时为false

    /**
     * Changed only through setUserScrolling; nothing in this class sets it.
     */
    private boolean isUserScrolling = false;//用户是否正在滚动（滑动列表,手指抬起后的惯性滑动也在滚动）

    public HalfScreenRecycleView(Context context) {
        super(context, null);
    }

    public HalfScreenRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public HalfScreenRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isUserTouching() {
        return isUserTouching;
    }

    public boolean isUserScrolling() {
        return isUserScrolling;
    }

    public void setUserScrolling(boolean userScrolling) {
        isUserScrolling = userScrolling;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        return 0;
    }

    @Override
    public boolean isPaddingOffsetRequired() {
        return true;
    }

    @Override
    public int getTopPaddingOffset() {
        // While animating, the normal offset is used because the visible top is still moving. Once
        // settled in half-screen the offset is half the height. View applies this offset because
        // isPaddingOffsetRequired returns true.
        if (showHalfScreen && !isAnimating) {
            return getHeight() / HALF_SCREEN_PROPORTION;
        } else {
            return super.getTopPaddingOffset();
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        // Example with a 1000 px tall view: mid-animation at clipFraction 0.25 the clip starts at
        // y 250, and settled in half-screen it starts at 500. In full-screen mode with no
        // animation no clip is set.
        if (isAnimating) {
            c.clipRect(getLeft(), getHeight() * clipFraction, getRight(), getBottom());
        } else if (showHalfScreen) {
            c.clipRect(getLeft(), getHeight() / HALF_SCREEN_PROPORTION, getRight(), getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (showHalfScreen && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float y = ev.getY();
            // Gestures that go down where y*2 < height return false and are not handled here. A
            // down at exactly half the height is kept.
            if (y * HALF_SCREEN_PROPORTION < getHeight()) {
                // A refused ACTION_DOWN ends this view's part in that gesture, so the later move
                // and up events of a top-half touch do not reach it either.
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Compares the raw action, so any other value, such as a pointer action, leaves
        // isUserTouching unchanged.
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isUserTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isUserTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                isUserTouching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isUserTouching = false;
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    public boolean isEventInTopHalfScreen(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        float y = ev.getY();
        // Same test as dispatchTouchEvent: with height 1000, y 499 counts as top half and y 500
        // does not.
        return y * HALF_SCREEN_PROPORTION < getHeight();
    }

    public void setHalfScreenEnable(boolean halfScreenEnable) {
        this.halfScreenEnable = halfScreenEnable;
        // Disabling also hides the half-screen mode, with animation; enabling again does not show
        // it by itself.
        if (!halfScreenEnable) {
            setShowHalfScreen(false, true);
        }
    }

    public boolean isHalfScreenEnable() {
        return halfScreenEnable;
    }

    public boolean isShowHalfScreen() {
        return showHalfScreen;
    }

    public void setShowHalfScreen(boolean showHalfScreen, boolean anim) {
        // While disabled, only requests to show are dropped; hiding still goes through.
        if (!halfScreenEnable && showHalfScreen) {
            return;
        }
        // Asking for the current mode again returns early, so a running animation is not
        // restarted.
        if (this.showHalfScreen == showHalfScreen) {
            return;
        }
        this.showHalfScreen = showHalfScreen;
        if (anim) {
            // Listeners are removed before cancel so the old animator's callbacks cannot overwrite
            // clipFraction or isAnimating for the new run.
            if (isAnimating && animator != null) {
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.cancel();
            }
            isAnimating = true;
            final float startFraction;
            final float endFraction;
            // Endpoints are fixed: showing runs 0 to 0.5 and hiding runs 0.5 to 0, whatever
            // clipFraction was when a previous run stopped.
            if (showHalfScreen) {
                startFraction = CLIP_FRACTION_FULL_SCREEN;
                endFraction = CLIP_FRACTION_HALF_SCREEN;
            } else {
                startFraction = CLIP_FRACTION_HALF_SCREEN;
                endFraction = CLIP_FRACTION_FULL_SCREEN;
            }
            animator = ValueAnimator.ofFloat(startFraction, endFraction);
            animator.setDuration(200);
            animator.addUpdateListener(animation -> {
                // Each frame stores the value and invalidates, so onDraw redraws with the new
                // clip.
                clipFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Either cancel or end clears isAnimating, after which onDraw and
                    // getTopPaddingOffset use the fixed half-screen values.
                    isAnimating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                }
            });
            animator.start();
        } else {
            // Cancel here still runs the attached listener, and isAnimating is cleared explicitly
            // as well; invalidate then redraws with the final clip.
            if (isAnimating && animator != null) {
                animator.cancel();
            }
            isAnimating = false;
            invalidate();
        }
    }
}
