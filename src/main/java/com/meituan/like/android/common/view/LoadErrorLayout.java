/*
 * Vertical error-state view whose only behaviour is passing a retry click listener to the inflated
 * retry text. Every constructor runs initView first.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;

public class LoadErrorLayout extends LinearLayout {

    private TextView tvRetry;

    public LoadErrorLayout(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_load_error, this, true);
        tvRetry = findViewById(R.id.tv_retry);
    }

    public LoadErrorLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadErrorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Relies on the inflated layout providing the retry view. It replaces any earlier listener,
     * and passing null removes the listener.
     */
    public void setRetryClickListener(OnClickListener clickListener) {
        tvRetry.setOnClickListener(clickListener);
    }
}
