// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.meituan.android.knb.impl;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Default white lists: web schemes only.
 */
public class DefaultWhiteSetImpl implements KNBWebManager.IWhiteSet {

    @Override
    public Set<String> getHostWhiteSet() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getPrefixWhiteSet() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getSchemeWhiteSet() {
        return new HashSet<>(Arrays.asList("http", "https"));
    }
}
