package com.meituan.msc.mmpviews.list;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.msc.mmpviews.refresh.RefreshHeaderView;
import com.meituan.msc.mmpviews.util.ColorParser;

/**
 * A scrolling view with its pull-to-refresh header. Refresher props are kept as they arrive and
 * applied together at the end of the update (applyPendingChanges).
 */
public class RefreshableContainer<V extends View> extends FrameLayout {
    public final V innerView;
    public RefreshHeaderView refresherView;
    public boolean refresherEnabled;
    public boolean refresherTriggered;
    public float refresherThreshold;
    public String refresherDefaultStyle = "black";
    public String refresherBackground;
    public boolean nestedScrollingChanged;

    public RefreshableContainer(Context context, V innerView) {
        super(context);
        this.innerView = innerView;
        addView(innerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public V getInnerView() {
        return innerView;
    }

    public RefreshHeaderView getRefresherView() {
        return refresherView;
    }

    public void setRefresherEnable(boolean enabled) {
        if (refresherEnabled != enabled) {
            nestedScrollingChanged = true;
        }
        refresherEnabled = enabled;
    }

    public void setRefresherTriggered(boolean triggered) {
        refresherTriggered = triggered;
    }

    public void setRefresherThreshold(float threshold) {
        refresherThreshold = threshold;
    }

    public void setRefresherDefaultStyle(String style) {
        refresherDefaultStyle = style;
    }

    public void setRefresherBackground(String background) {
        refresherBackground = background;
    }

    /**
     * Adds or removes the header as the refresher is enabled, and shows it while refreshing.
     */
    public void applyPendingChanges() {
        if (refresherEnabled && refresherView == null) {
            refresherView = new RefreshHeaderView(getContext());
            addView(refresherView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(refresherThreshold)));
        } else if (!refresherEnabled && refresherView != null) {
            removeView(refresherView);
            refresherView = null;
        }
        if (refresherView != null) {
            if (refresherBackground != null) {
                refresherView.setBackgroundColor(ColorParser.parse(refresherBackground));
            }
            refresherView.setVisibility(refresherTriggered ? VISIBLE : GONE);
        }
    }

    /**
     * True once after the refresher was switched on or off.
     */
    public boolean shouldUpdateNestedScrolling() {
        boolean changed = nestedScrollingChanged;
        nestedScrollingChanged = false;
        return changed;
    }

    /**
     * A pull on an enabled refresher belongs to the header, not to an outer scroller.
     */
    public boolean blocksNestedScrolling() {
        return refresherEnabled;
    }
}
