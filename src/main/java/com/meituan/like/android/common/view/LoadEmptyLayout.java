/*
 * Vertical empty-state view that inflates its layout into itself and exposes the message text and
 * image as public fields. Callers set their content directly after construction, and every
 * constructor ends in initView.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;

public class LoadEmptyLayout extends LinearLayout {

    public TextView tvEmpty;

    public ImageView ivEmpty;

    public LoadEmptyLayout(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_load_empty, this, true);
        tvEmpty = findViewById(R.id.tv_empty);
        ivEmpty = findViewById(R.id.iv_empty);
    }

    public LoadEmptyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadEmptyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
