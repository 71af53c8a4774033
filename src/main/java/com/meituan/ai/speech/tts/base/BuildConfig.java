package com.meituan.ai.speech.tts.base;

/**
 * Build constants of the tts base module.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final int SDK_VERSION_CODE = 3;
}
