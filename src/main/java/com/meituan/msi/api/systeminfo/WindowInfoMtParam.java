/*
 * Extra window details under _mt; getWindowInfo fills realWindowHeight in raw pixels, both font
 * scales and the density.
 */
package com.meituan.msi.api.systeminfo;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class WindowInfoMtParam {
    public boolean softMenuBarEnabled;
    public int softMenuBarHeight;
    public int realWindowHeight;
    public float screenFontScale;
    public float windowFontScale;
    public float windowPixelRatio;
}
