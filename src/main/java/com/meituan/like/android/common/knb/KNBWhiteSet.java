/*
 * Supplies the web container with its allow-lists: URI prefixes from URI_PREFIX, the schemes http
 * and https, and no host set. Each getter returns a new HashSet built from a fixed list, so
 * callers can change the set without affecting the constants.
 */
package com.meituan.like.android.common.knb;

import androidx.annotation.NonNull;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KNBWhiteSet implements KNBWebManager.IWhiteSet {
    private static final List<String> URI_PREFIX = Arrays.asList(
            "tel",
            "geo",
            "mailto",
            "imeituan",
            "meituanpayment",
            "weixin",
            "mqqapi",
            "alipay",
            "alipays",
            "mttower",
            "wtloginmqq",
            "qqmap",
            "bizmeituan",
            "baidumap",
            "iosamap",
            "comgooglemaps",
            "paesuperbank",
            "meituanwaimai",
            "market",
            "dianping",
            "mobike",
            "yoda",
            "sms",
            "meituan",
            "wow");

    private static final List<String> URL_SCHEMA = Arrays.asList(
            "http",
            "https");

    @Override
    public Set<String> getHostWhiteSet() {
        // null is returned here instead of an empty set, and this getter carries no @NonNull
        // annotation.
        return null;
    }

    @NonNull
    @Override
    public Set<String> getPrefixWhiteSet() {
        return new HashSet<>(URI_PREFIX);
    }

    @NonNull
    @Override
    public Set<String> getSchemeWhiteSet() {
        return new HashSet<>(URL_SCHEMA);
    }
}
