/*
 * Boxed Boolean constants, both false; DEFAULT_DISABLED is initialised from DISABLED.
 */
package com.meituan.like.android;

public final class LikeFlags {
    public static final Boolean DISABLED = false;
    public static final Boolean DEFAULT_DISABLED = DISABLED;
}
