// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.utils;

import android.webkit.CookieManager;

import com.dianping.titans.adapters.TitansCookie;

/**
 * Writes container cookies into the WebView cookie store.
 */
public final class CookieUtil {

    private CookieUtil() {
    }

    public static void setCookie(TitansCookie cookie) {
        if (cookie == null || cookie.getName() == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        String value = cookie.getName() + "=" + (cookie.getValue() == null ? "" : cookie.getValue())
                + (cookie.getMaxAge() >= 0 ? "; Max-Age=" + cookie.getMaxAge() : "");
        for (String domain : cookie.getDomainList()) {
            String host = domain.startsWith(".") ? domain.substring(1) : domain;
            manager.setCookie("https://" + host, value + "; Domain=" + domain);
        }
    }
}
