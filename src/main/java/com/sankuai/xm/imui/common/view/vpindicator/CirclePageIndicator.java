/*
 * Draws one dot per adapter page of the attached ViewPager, the selected page dark gray and the
 * rest light gray. setViewPager registers this view as page change listener, first removing it
 * from any previous pager, and onPageSelected triggers a redraw. Size and spacing derive from a
 * 3dp radius, with each dot in a cell four radii wide. Nothing is drawn for zero or one pages.
 */
package com.sankuai.xm.imui.common.view.vpindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 的圆点页码: 每页一个圆点, 当前页实心
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Selected page index, copied from the pager on attach and updated by onPageSelected; scroll
     * progress is ignored.
     */
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            current = pager.getCurrentItem();
        }
        invalidate();
    }

    private int count() {
        // Zero when no pager or no adapter is set; read again on each measure and draw.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 3dp in pixels, truncated to int: at density 3 that is 9 px, giving 36 px cells.
        int radius = (int) (3 * getResources().getDisplayMetrics().density);
        // Four radii per dot, e.g. 5 pages at a 9 px radius ask for 180 px wide and 36 px high;
        // resolveSize then applies the parent's limits.
        int width = Math.max(0, count() * radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(radius * 4, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count <= 1) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        // The row of cells is centred, and each dot sits mid-cell: width 200 with 5 dots of radius
        // 9 gives a 180 px row, first centre at (200-180)/2+18 = 28, then 64, 100, 136 and 172.
        float startX = (getWidth() - count * radius * 4) / 2f + radius * 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + i * radius * 4, cy, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
