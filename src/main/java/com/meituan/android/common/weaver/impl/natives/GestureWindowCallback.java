/*
 * Wraps a window's Window.Callback so touch gestures can be observed without changing how the
 * window handles them. dispatchTouchEvent feeds each touch event to a GestureDetector and then
 * forwards it to the wrapped callback, returning that callback's result. The detector's listener
 * turns touch-down, scroll and single-tap gestures into calls on the TapActionListener. Every
 * other callback is forwarded unchanged to the delegate, so the delegate must be non-null.
 */
package com.meituan.android.common.weaver.impl.natives;

import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

public class GestureWindowCallback implements Window.Callback {

    /**
     * Wrapped callback that receives every call; its return values are what this class returns.
     */
    public Window.Callback delegate;
    /**
     * Read on each gesture rather than captured, so assigning a new listener, or null to stop
     * notifications, takes effect on the next event.
     */
    public TapActionListener listener;
    /**
     * Keeps gesture state between events, so it has to see the whole down, move and up sequence
     * that dispatchTouchEvent passes to it.
     */
    public GestureDetector gestureDetector;

    public GestureWindowCallback(Window.Callback proxy, TapActionListener l) {
        // This constructor binds the detector to the calling thread's Looper, so the wrapper has
        // to be created on a thread that has one, such as the main thread.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            // Called for each ACTION_DOWN; returning false changes nothing, because
            // dispatchTouchEvent discards the detector's result.
            @Override
            public boolean onDown(MotionEvent e) {
                if (getListener(GestureWindowCallback.this) != null) {
                    getListener(GestureWindowCallback.this).onDown();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            // Fires on the up event of a tap that did not become a scroll or a long press, so a
            // drag reports onScroll but not onClick. Long presses themselves are not reported
            // because onLongPress is empty.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (getListener(GestureWindowCallback.this) != null) {
                    getListener(GestureWindowCallback.this).onClick();
                }
                return false;
            }

            // Can fire on many move events of one drag, so listeners receive a stream of scroll
            // calls rather than a single one.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getListener(GestureWindowCallback.this) != null) {
                    getListener(GestureWindowCallback.this).onScroll();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        delegate = proxy;
        this.listener = l;
    }

    /**
     * Static accessor used by the anonymous listener; it returns the current field value, which
     * may be null.
     */
    public static TapActionListener getListener(GestureWindowCallback win) {
        return win.listener;
    }

    public Window.Callback getDelegate() {
        return delegate;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return delegate.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees the event first but never consumes it; the delegate still gets the
        // same event and decides whether it was handled.
        gestureDetector.onTouchEvent(event);
        return delegate.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return delegate.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return delegate.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(event);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        return delegate.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return delegate.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return delegate.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        delegate.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent event) {
        return delegate.onSearchRequested(event);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return delegate.onWindowStartingActionMode(callback,type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        delegate.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        delegate.onActionModeFinished(mode);
    }
}
