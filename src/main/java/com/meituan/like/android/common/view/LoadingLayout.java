/*
 * Overlay loading indicator that starts hidden and becomes visible with an animated GIF and a
 * title when showLoading is called. dismissLoading hides it and isLoading reads its visibility, so
 * showing or hiding the view by other means also changes what isLoading reports.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.meituan.like.android.R;

public class LoadingLayout extends FrameLayout {

    private ImageView ivLoading;

    private TextView tvLoading;

    private LinearLayout llLoadingHint;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_common, this, true);
        ivLoading = findViewById(R.id.iv_loading);
        tvLoading = findViewById(R.id.tv_loading);
        llLoadingHint = findViewById(R.id.ll_loading);
        // 初始隐藏
        setVisibility(GONE);
    }

    public LoadingLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both shorter overloads show the default title with the background.
     */
    public void showLoading() {
        showLoading("", true);
    }

    public void showLoading(String loadingTitle) {
        showLoading(loadingTitle, true);
    }

    /**
     * Does nothing if the hint container or the image was not inflated. needBackground chooses
     * between the rounded hint background and none. An empty or null title falls back to the
     * default text.
     */
    public void showLoading(String loadingTitle, boolean needBackground) {
        if (llLoadingHint == null || ivLoading == null) {
            return;
        }
        if (needBackground) {
            setBackground();
        } else {
            llLoadingHint.setBackground(null);
        }
        setVisibility(VISIBLE);
        if (TextUtils.isEmpty(loadingTitle)) {
            tvLoading.setText("加载中");
        } else {
            tvLoading.setText(loadingTitle);
        }
        // Any exception from starting the GIF load is swallowed, leaving the layout visible
        // without the animation.
        try {
            Glide.with(getContext())
                    .load(R.drawable.loading_white)
                    .asGif()
                    .into(ivLoading);
        } catch (Exception ignore) {
        }
    }

    private void setBackground() {
        llLoadingHint.setBackgroundResource(R.drawable.bg_center_layout);
    }

    public void dismissLoading() {
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE;
    }
}
