package com.meituan.android.mrn.router;

import android.net.Uri;

/**
 * The route of an MRN page, read from its URI (mrn_biz, mrn_entry, mrn_component).
 */
public class RouteInfo {

    private final Uri uri;

    public RouteInfo(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getComponentName() {
        return uri == null ? null : uri.getQueryParameter("mrn_component");
    }

    /**
     * The debug server named by the URI's mrn_debug_server, or null.
     */
    public String getDebugServer() {
        return uri == null ? null : uri.getQueryParameter("mrn_debug_server");
    }
}
