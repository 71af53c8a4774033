/*
 * Touch listener that passes every event to a GestureDetector and calls onDoubleClick each time
 * the detector recognises a double tap.
 */
package com.meituan.like.android.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public DoubleTapListener(Context context) {
        // 初始化GestureDetector，传入上下文和手势监听器
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleClick(e);
                return super.onDoubleTap(e);
            }
        });
    }

    /**
     * The body is empty, so a double tap has no effect unless a subclass overrides this method.
     */
    public void onDoubleClick(MotionEvent e) {

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result tells the view whether the event was consumed.
        return gestureDetector.onTouchEvent(event);
    }
}
