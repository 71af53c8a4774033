package com.meituan.ai.speech.fusetts;

/**
 * SDK version code.
 */
public final class FuseTtsVersion {

    /**
     * Boxed Integer: compare values with equals, not ==.
     */
    public static final Integer VERSION_CODE=10202011;



}
