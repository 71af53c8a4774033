package com.meituan.like.android;

/**
 * 圆角 View 的属性数组（declare-styleable，见 res/values/start_attrs.xml）
 */
public final class BackgroundTaskExecutor {

    /**
     * 下标：0 是否有边框，1 边框颜色，2 边框宽度，3 圆角
     */
    public static final int[] RoundImageView = R.styleable.RoundImageView;

    /**
     * 下标：0 左下，1 右下，6 左上，7 右上
     */
    public static final int[] RoundFrameLayout = R.styleable.RoundFrameLayout;

    private BackgroundTaskExecutor() {
    }
}
