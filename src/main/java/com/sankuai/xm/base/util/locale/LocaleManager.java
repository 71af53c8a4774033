package com.sankuai.xm.base.util.locale;

import android.content.Context;

import java.util.Locale;

/**
 * The language the user chose for the SDK's texts; {@link #FOLLOW_SYSTEM_LOCALE} (the default) means
 * the system's.
 */
public class LocaleManager {
    public static final Locale FOLLOW_SYSTEM_LOCALE = new Locale("");
    private static LocaleManager sInstance;

    private Locale mLocale = FOLLOW_SYSTEM_LOCALE;

    public static synchronized LocaleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocaleManager();
        }
        return sInstance;
    }

    public Locale getLocale() {
        return mLocale;
    }
}
