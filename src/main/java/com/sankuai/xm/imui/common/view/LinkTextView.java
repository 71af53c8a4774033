/*
 * Handles link touches itself. On press it looks up the URLSpan under the finger, consumes the
 * rest of the gesture while one was found, and posts a long-press callback using the system
 * long-press timeout. Releasing on the same span reports a click to OnLinkClickListener, unless
 * the long-press listener already returned true; a cancel just clears the press. Touches that
 * start outside a link go to AppCompatTextView unchanged. The spans' own onClick is never called
 * here; listeners receive the span URL.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 显示带链接文本的 TextView: 点击或长按链接时回调监听, 其余区域的触摸按普通 TextView 处理
 */
public class LinkTextView extends AppCompatTextView {

    public interface OnLinkClickListener {
        /**
         * @return 是否消费了点击
         */
        boolean onLinkClick(String link);
    }

    public interface OnLongLinkClickListener {
        boolean onLongLinkClick(String link);
    }

    private OnLinkClickListener onLinkClickListener;
    private OnLongLinkClickListener onLongLinkClickListener;
    /**
     * Span pressed by the current gesture; non-null only between a DOWN on a link and the next UP
     * or CANCEL.
     */
    private URLSpan pressedSpan;
    /**
     * True once the long-press listener returns true, which suppresses the click on release.
     */
    private boolean longPressed;
    /**
     * Runs on the UI thread after the timeout; if the listener returns false, releasing on the
     * same link still counts as a click.
     */
    private final Runnable longPressRunnable = () -> {
        if (pressedSpan != null && onLongLinkClickListener != null) {
            longPressed = onLongLinkClickListener.onLongLinkClick(pressedSpan.getURL());
        }
    };

    public LinkTextView(Context context) {
        this(context, null);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.onLinkClickListener = listener;
    }

    public void setOnLongLinkClickListener(OnLongLinkClickListener listener) {
        this.onLongLinkClickListener = listener;
    }

    private URLSpan findSpan(MotionEvent event) {
        // Without spanned text or a layout, no link can be hit.
        if (!(getText() instanceof Spanned) || getLayout() == null) {
            return null;
        }
        // Converts view coordinates to layout coordinates by removing padding and adding scroll,
        // e.g. a touch at x=50 with left total padding 16 and no scroll probes x=34.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // Touches past either end of the line's text are rejected; otherwise
        // getOffsetForHorizontal would snap them to the nearest character and could hit a link at
        // the line's edge.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length query returns spans covering that offset; if several do, the first is
        // taken.
        URLSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = findSpan(event);
                // Reset for each gesture so a long press in an earlier gesture cannot block this
                // click.
                longPressed = false;
                if (pressedSpan != null) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    // Returning true on DOWN makes this view receive the MOVE and UP events of the
                    // gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    // Cancels the pending long press, so a quick tap never triggers
                    // onLongLinkClick.
                    removeCallbacks(longPressRunnable);
                    URLSpan span = pressedSpan;
                    pressedSpan = null;
                    // The click needs release over the very span object that was pressed; sliding
                    // to another link or to plain text gives no click. The listener's return value
                    // is not used.
                    if (!longPressed && span == findSpan(event) && onLinkClickListener != null) {
                        onLinkClickListener.onLinkClick(span.getURL());
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Drops the press without any callback.
                if (pressedSpan != null) {
                    removeCallbacks(longPressRunnable);
                    pressedSpan = null;
                    return true;
                }
                break;
            default:
                // While a link is pressed, moves and other actions are consumed and not passed to
                // AppCompatTextView.
                if (pressedSpan != null) {
                    return true;
                }
                break;
        }
        // Also reached by UP and CANCEL of gestures that did not start on a link.
        return super.onTouchEvent(event);
    }
}
