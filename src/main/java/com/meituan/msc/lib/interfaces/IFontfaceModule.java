package com.meituan.msc.lib.interfaces;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The fonts pages may use, by family name.
 */
public interface IFontfaceModule {
    Typeface getTypeface(String fontFamilyName, int style, AssetManager assetManager);

    void setTypeface(String fontFamilyName, Typeface typeface);

    /**
     * A font loaded by loadFontFace.
     */
    default void addFontface(String fontFamilyName, Typeface typeface) {
        setTypeface(fontFamilyName, typeface);
    }
}
