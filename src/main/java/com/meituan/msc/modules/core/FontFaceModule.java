package com.meituan.msc.modules.core;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import com.meituan.msc.lib.interfaces.IFontfaceModule;
import com.meituan.msc.modules.manager.ModuleName;
import com.meituan.msc.modules.manager.BaseModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@ModuleName(name = "FontfaceModule")
public class FontFaceModule extends BaseModule implements IFontfaceModule {

    public static final String[] FONT_EXTENSIONS = {".ttf", ".otf"};

    /**
     * Keyed by family name only, so the style of the first request is reused for later requests
     * with other styles.
     */
    public final Map<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    @Nullable
    public static Typeface createTypeface(String fontFamilyName, int style, AssetManager assetManager) {
        for (String extension : FONT_EXTENSIONS) {
            // For example, "Roboto" tries "fonts/Roboto.ttf", then "fonts/Roboto.otf"; the first
            // that loads wins.
            String fileName = "fonts/" + fontFamilyName + extension;
            try {
                return Typeface.createFromAsset(assetManager, fileName);
            } catch (RuntimeException e) {
                // unfortunatelly Typeface.createFromAsset throws an exception instead of returning a status
            }
        }
        // If none of the font files of the fontFamilyName is available in the asset folder or can't be loaded into
        // Typeface obj (the later case may happen if the font file(s) is/are invalid or corrupted),
        // fallback to the default implementation.
        return Typeface.create(fontFamilyName, style);
    }

    @Override
    @Nullable
    public Typeface getTypeface(String fontFamilyName, int style, AssetManager assetManager) {
        Typeface cached = typefaceCache.get(fontFamilyName);
        if (cached == null) {
            // Two threads may both miss the cache and create a typeface; the later put replaces
            // the earlier one.
            cached = createTypeface(fontFamilyName, style, assetManager);
            typefaceCache.put(fontFamilyName, cached);
        }

        return cached;
    }

    @Override
    public void setTypeface(String fontFamilyName, Typeface tf) {
        // A null typeface is ignored, so it never clears an existing entry.
        if (tf != null) {
            typefaceCache.put(fontFamilyName, tf);
        }
    }
}
