/*
 * Wraps a ViewPager and a CirclePageIndicator that are inflated from a layout, and tracks the
 * selected page in mPos. Each swipe selection updates mPos and is forwarded to one optional
 * listener. Setting a new adapter resets mPos to 0. triggerSelection sends the current page to the
 * listener again without any swipe. The setters return this so calls can be chained, for example
 * setPagerAdapter(a).pageIndicator(false).triggerSelection().
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meituan.like.android.R;
import com.sankuai.xm.imui.common.view.vpindicator.CirclePageIndicator;

public class PluginPageView extends RelativeLayout {
    /**
     * Last selected page index. Page-change events update it, adapter changes reset it, and
     * triggerSelection syncs it with the pager.
     */
    private int mPos = 0;
    private final ViewPager mPager;
    private final CirclePageIndicator mIndicator;

    public PluginPageView(Context context) {
        this(context, null);
    }

    public PluginPageView setPagerAdapter(PagerAdapter adapter) {
        // A null adapter is ignored, so the pager keeps its current adapter and the indicator
        // stays bound.
        if (adapter == null) {
            return this;
        }
        mPager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, so it has pages to count.
        mIndicator.setViewPager(mPager);
        return this;
    }

    public PluginPageView triggerSelection() {
        // With no adapter there is no page to report, so the listener is not called.
        if (mPos < 0 || mPager.getAdapter() == null) {
            return this;
        }
        // The pager is the source of truth. For example, if mPos is 0 but the current item is 2,
        // mPos becomes 2 and the listener receives 2.
        if (mPager.getCurrentItem() != mPos) {
            mPos = mPager.getCurrentItem();
        }
        if (mOnPageSelectedListener != null) {
            mOnPageSelectedListener.onPageSelected(mPos);
        }
        return this;
    }

    public PluginPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, so the findViewById lookups below can only run
        // after it.
        inflate(context, R.layout.xm_sdk_pager_view, this);
        mPager = findViewById(R.id.xm_sdk_view_pager);
        mIndicator = findViewById(R.id.xm_sdk_indicator);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // mPos is stored before the listener is notified, so anything the listener calls
                // here already sees the new position.
                mPos = position;
                if (mOnPageSelectedListener != null) {
                    mOnPageSelectedListener.onPageSelected(position);
                }
            }
        });
        // A new adapter starts again at the first page
        mPager.addOnAdapterChangeListener((pager, oldAdapter, newAdapter) -> mPos = 0);
    }

    public ViewPager getPager() {
        return mPager;
    }

    public PluginPageView pageIndicator(boolean showIndicator) {
        // GONE also removes the indicator's space from the layout, not just its drawing.
        mIndicator.setVisibility(showIndicator ? VISIBLE : GONE);
        return this;
    }

    /**
     * Holds only one listener: each call to the setter replaces it, and setting null stops
     * notifications.
     */
    private OnPageSelectedListener mOnPageSelectedListener;

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public PluginPageView setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
        return this;
    }
}
