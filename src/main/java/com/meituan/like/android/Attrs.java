package com.meituan.like.android;

/**
 * 自定义 View 的属性数组（declare-styleable，见 res/values/start_attrs.xml）
 */
public final class Attrs {

    /**
     * 下标 0：标题
     */
    public static final int[] NormalTitleView = R.styleable.NormalTitleView;

    private Attrs() {
    }
}
