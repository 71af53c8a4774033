/*
 * Bitmap config choices: DEFAULT resolves to PREFER_RGB_565, and ALWAYS_ARGB_8888 is deprecated.
 */
package com.squareup.picasso;

public enum BitmapConfigPreference {
    @Deprecated
    ALWAYS_ARGB_8888,

    PREFER_ARGB_8888,

    PREFER_RGB_565;

    public static final BitmapConfigPreference DEFAULT = PREFER_RGB_565;
}
