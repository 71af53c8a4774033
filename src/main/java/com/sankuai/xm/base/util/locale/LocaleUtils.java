/*
 * Returns the primary locale of a configuration: the first entry of its locale list on API 24 and
 * up, otherwise its single locale field, and the JVM default when the configuration is null.
 */
package com.sankuai.xm.base.util.locale;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The locale of a configuration.
 */
public class LocaleUtils {
    public static Locale getLocale(Configuration configuration) {
        if (configuration == null) {
            return Locale.getDefault();
        }
        if (Build.VERSION.SDK_INT >= 24 && !configuration.getLocales().isEmpty()) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
