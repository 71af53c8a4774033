/*
 * Turns vertical swipes into ViewPager paging when the current ChatViewPagerFragment's session
 * page asks to handle an upward or downward swipe. The touch coordinates are swapped so vertical
 * movement reads as horizontal, and the stock ViewPager logic handles the result.
 * FadeSlideTransformer then cancels the horizontal slide and moves pages vertically.
 * onInterceptTouchEvent records the down point in raw and swapped form; once ViewPager intercepts
 * a remapped move, swappedTouchActive makes onTouchEvent remap later events through
 * setSwappedLocation. The constructor runs init, which reads the screen size and then scales
 * ViewPager's private touch slop, and touchSlopAdjusted decides how setSwappedLocation scales
 * deltas.
 */
package com.meituan.like.android.im.chatviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;

import java.lang.reflect.Field;

public class ChatViewPager extends ViewPager {

    public static class FadeSlideTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View view, float position) {
            // Pages more than one page width from the current position are hidden.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // Negating ViewPager's horizontal offset keeps each visible page in place, and
                // translationY stacks it vertically instead: at position 0.5 a page shifts left by
                // half its width and sits half its height lower.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else {
                view.setAlpha(0);
            }
        }
    }


    /**
     * Raw coordinates of the last ACTION_DOWN seen while the fragment wanted the swipe; move
     * deltas are measured from here.
     */
    public float downX;
    public float downY;

    /**
     * The same down point in swapped space, the origin that setSwappedLocation adds deltas to.
     */
    public float swappedDownX;
    public float swappedDownY;
    /**
     * True only after ViewPager intercepted a remapped move; it is cleared on every ACTION_DOWN
     * and on other non-move actions the fragment consumes.
     */
    public boolean swappedTouchActive = false;

    public int screenWidth;
    public int screenHeight;

    /**
     * Set only after the reflective write succeeds, so a failure keeps the unadjusted scaling in
     * setSwappedLocation.
     */
    public boolean touchSlopAdjusted = false;

    public ChatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ChatViewPagerFragment getCurrentFragment() {
        PagerAdapter adapter = getAdapter();
        // instanceof is false for a null adapter, so callers get null and treat it as no
        // consumption.
        if (adapter instanceof ChatPagerAdapter) {
            return ((ChatPagerAdapter) adapter).getFragment(getCurrentItem());
        }
        return null;
    }

    /**
     * 捕获addView中的异常，避免崩溃
     */
    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        try {
            // If the superclass throws, the child is not added and the error is only logged.
            super.addView(child, index, params);
        }catch (Exception e){
            LogUtil.reportLoganWithTag("ChatViewPager", "addView error = " + e);
        }
    }

    /**
     * 判断当前的page页是否需要消费向上滑的事件
     */
    public final boolean fragmentConsumesTouchUp(MotionEvent ev) {
        ChatViewPagerFragment fragment = getCurrentFragment();
        return fragment != null && fragment.getSessionPage() != null && fragment.getSessionPage().shouldHandleSwipeUp(ev);
    }

    /**
     * 判断当前的page页是否需要消费向下滑的事件
     */
    public final boolean fragmentConsumesTouchDown(MotionEvent ev) {
        ChatViewPagerFragment fragment = getCurrentFragment();
        return fragment != null && fragment.getSessionPage() != null && fragment.getSessionPage().shouldHandleSwipeDown(ev);
    }

    /**
     * 通过反射按屏幕宽高比缩放ViewPager的mTouchSlop
     */
    public final void adjustTouchSlop() {
        try {
            Field mTouchSlopField = ViewPager.class.getDeclaredField("mTouchSlop");
            mTouchSlopField.setAccessible(true);
            // The arithmetic is integer, so a slop of 16 on a 1080x2340 screen becomes
            // 16*1080/2340 = 7. A zero height throws, the exception is caught, and
            // touchSlopAdjusted stays false.
            mTouchSlopField.set(this, ((Integer) mTouchSlopField.get(this)) * screenWidth / screenHeight);
            touchSlopAdjusted = true;
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("ChatViewPager", "修改mTouchSlop失败, error = " + e);
        }
    }

    public final void init(Context context) {
        setPageTransformer(true, new FadeSlideTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The screen size must be read before adjustTouchSlop, because the slop scaling and all
        // coordinate swapping divide by these values.
        screenWidth = ViewUtils.getScreenWidth(context);
        screenHeight = ViewUtils.getScreenHeight(context);
        adjustTouchSlop();
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // Clears the top inset in the given Rect before the default handling sees it.
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reset before the fragment check, so a new gesture the fragment ignores is not
            // remapped.
            swappedTouchActive = false;
        }
        if (fragmentConsumesTouch(event)) {
            boolean intercepted = false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 每次down的x、y坐标
                    downX = event.getX();
                    downY = event.getY();

                    // The copy leaves the original event unchanged. On 1080x2340, a down at (100,
                    // 2340) maps to (1080, 216.7).
                    MotionEvent swappedEvent = MotionEvent.obtain(event);
                    swappedEvent.setLocation(swappedEvent.getY() / screenHeight * screenWidth, swappedEvent.getX() / screenWidth * screenHeight);

                    swappedDownX = swappedEvent.getX();
                    swappedDownY = swappedEvent.getY();
                    swappedTouchActive = false;
                    try {
                        intercepted = super.onInterceptTouchEvent(swappedEvent);
                    } catch (Exception e) {
                        LogUtil.reportLoganWithTag("ChatViewPager", "onInterceptTouchEvent ACTION_DOWN error = " + e);
                    }
                    return intercepted;
                case MotionEvent.ACTION_MOVE:
                    // 每次move的x、y坐标
                    MotionEvent myEvent = MotionEvent.obtain(event);
                    float dtX = myEvent.getX() - downX;
                    float dtY = myEvent.getY() - downY;

                    // 判断手势为上下。向上:dtY小于0；向下：dtY大于0
                    if ((!(dtY > 0) || fragmentConsumesTouchDown(event)) && (!(dtY < 0) || fragmentConsumesTouchUp(event))) {
                        setSwappedLocation(myEvent, dtX, dtY);

                        try {
                            intercepted = super.onInterceptTouchEvent(myEvent);
                        } catch (Exception e) {
                            LogUtil.reportLoganWithTag("ChatViewPager", "onInterceptTouchEvent ACTION_MOVE error = " + e);
                        }
                        // Remembered so onTouchEvent keeps feeding ViewPager remapped events for
                        // the rest of the drag.
                        swappedTouchActive = intercepted;
                        return intercepted;
                    }
                    break;
                default:
                    swappedTouchActive = false;
                    break;
            }
        }

        // Reached when the fragment wants no swipe or the move direction is rejected.
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("ChatViewPager", "onInterceptTouchEvent error = " + e);
        }
        return intercepted;

    }

    /**
     * Moves the event to the swapped coordinates. With the slop scaled, the vertical delta is used
     * as-is and the horizontal delta is halved; otherwise both are scaled by the screen ratio.
     */
    private void setSwappedLocation(MotionEvent event, float dtX, float dtY) {
        // With dtY = -200 and dtX = 40, x moves 200 left and y moves 20 down. A leftward drag is
        // ViewPager's direction toward the next page, so swiping up advances.
        float x1 = swappedDownX + dtY;
        float y1 = swappedDownY + dtX / 2;
        if (!touchSlopAdjusted) {
            // Without the scaled slop, dtY = -200 on 1080x2340 becomes -200/1080*2340 ≈ -433.3.
            y1 = swappedDownY + dtX / screenHeight * screenWidth / 2;
            x1 = swappedDownX + dtY / screenWidth * screenHeight;
        }
        event.setLocation(x1, y1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While active, every event, including ACTION_UP, is remapped relative to the recorded
        // down point.
        if (swappedTouchActive) {
            MotionEvent myEvent = MotionEvent.obtain(event);
            float dtX = myEvent.getX() - downX;
            float dtY = myEvent.getY() - downY;
            // The deltas are scaled the same way as in the move step.
            setSwappedLocation(myEvent, dtX, dtY);
            try {
                return super.onTouchEvent(myEvent);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag("ChatViewPager", "onTouchEvent error = " + e);
            }

            // The event is reported as unhandled when the superclass throws.
            return false;
        }
        return super.onTouchEvent(event);
    }


    public final boolean fragmentConsumesTouch(MotionEvent event) {
        // The upward check runs first, and either direction is enough to enable remapping.
        return fragmentConsumesTouchUp(event) || fragmentConsumesTouchDown(event);
    }
}
