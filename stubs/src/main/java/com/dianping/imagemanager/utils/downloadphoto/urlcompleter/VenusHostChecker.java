// Stand-in for the DP image manager (com.dianping.imagemanager): whether a host is the image CDN's. Here that is
// img.example and its subdomains, the production counterpart of the test host img.test.example the app checks.
package com.dianping.imagemanager.utils.downloadphoto.urlcompleter;

public final class VenusHostChecker {

    private VenusHostChecker() {
    }

    public static boolean isVenusHost(String host) {
        return host != null && (host.equals("img.example") || host.endsWith(".img.example"));
    }
}
