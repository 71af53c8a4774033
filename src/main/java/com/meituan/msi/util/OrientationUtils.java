/*
 * Maps an Android configuration orientation to its string name; anything other than landscape,
 * including undefined, reads as portrait.
 */
package com.meituan.msi.util;

import android.content.res.Configuration;

public class OrientationUtils {
    public static final String PORTRAIT = "portrait";
    public static final String LANDSCAPE = "landscape";

    public static String convertOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
    }
}
