package com.sankuai.xm.base.util.locale;

import java.util.Locale;

/**
 * Localisation the host app may provide for the SDK's texts (registered with ServiceManager).
 */
public interface II18n {
    Locale getLocale();

    String formatTime(long time);
}
