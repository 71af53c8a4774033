/*
 * Header content built in code: a centered spinner and a hidden label, which setNoDataView swaps
 * one way.
 */
package com.meituan.like.android.common.view.refreshlayout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 下拉刷新头部：加载中显示进度条，没有更多数据时显示提示文案
 */
public class CommonHeaderView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView noDataView;
    private boolean noData;

    public CommonHeaderView(Context context) {
        this(context, null);
    }

    public CommonHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The spinner is 24dp square, with half of that as top and bottom padding, so the header
        // measures 48dp; at density 3 that is a 72 px spinner plus 36+36 px of padding, 144 px in
        // all.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int padding = size / 2;
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        noDataView = new TextView(context);
        noDataView.setText("没有更多了");
        // The label text is white at alpha 0x99, about 60% opaque.
        noDataView.setTextColor(Color.parseColor("#99FFFFFF"));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        noDataView.setVisibility(View.GONE);
        addView(noDataView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * One-way switch: nothing in this class shows the spinner again or clears noData.
     */
    public void setNoDataView() {
        noData = true;
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    public boolean isNoData() {
        return noData;
    }
}
