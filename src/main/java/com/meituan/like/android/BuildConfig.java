package com.meituan.like.android;

/**
 * 构建配置
 */
public final class BuildConfig {

    /**
     * 是否为灰度发布包
     */
    public static final boolean RELEASE_GRAY = false;

    private BuildConfig() {
    }
}
