package com.sankuai.xm.file.proxy;

import android.net.Uri;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.im.IMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Authentication of downloads from the IM file store (on the host of the IM server the account is
 * connected to): files on the store ask for the account's credentials in headers; local files and
 * other hosts need none.
 */
public class FileProxyHelper {
    public static boolean isAuthRequired(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equals(scheme) || "https".equals(scheme)) && uri.getHost() != null
                && uri.getHost().equalsIgnoreCase(ConnectionManager.getInstance().getSetting().getHost())
                && url.contains("/xmfile/");
    }

    /**
     * The credentials of the account for the url (uid and its server token).
     */
    public static Map<String, String> buildAuthInfo(String url, boolean withToken) {
        Map<String, String> info = new HashMap<>();
        info.put("u", String.valueOf(IMClient.getInstance().getUid()));
        if (withToken && IMClient.getInstance().getAccountInfo() != null) {
            info.put("ck", IMClient.getInstance().getAccountInfo().getXmToken());
        }
        return info;
    }

    public static Map<String, String> getHeaders(String url, Map<String, String> authInfo) {
        Map<String, String> headers = new HashMap<>();
        if (authInfo != null) {
            for (Map.Entry<String, String> e : authInfo.entrySet()) {
                headers.put("X-Xm-" + e.getKey(), e.getValue());
            }
        }
        return headers;
    }
}
