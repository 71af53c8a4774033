package com.meituan.ai.speech.fusetts;

/**
 * Build constants of the fuse tts module.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final int SDK_VERSION_CODE = 3;
}
