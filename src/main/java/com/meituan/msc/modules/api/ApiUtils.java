package com.meituan.msc.modules.api;

/**
 * Checks shared by MSC's APIs.
 */
public class ApiUtils {
    /**
     * Whether the app may ask for system permissions now. The host limits apps to one request per
     * 48 hours only for apps it names; this host names none.
     */
    public static boolean canRequestPermission(String appId) {
        return true;
    }
}
