package com.meituan.msi.api.systeminfo;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Sizes are in dp; pixelRatio is the screen density.
 */
@MsiSupport
public class WindowInfoChangeResponse {
    public float pixelRatio;
    public int screenWidth;
    public int screenHeight;
    public int windowWidth;
    public int windowHeight;
    /**
     * One of OrientationUtils' constants, so equal values are the same string.
     */
    public String orientation;
    public WindowInfoMtParam _mt;
}
