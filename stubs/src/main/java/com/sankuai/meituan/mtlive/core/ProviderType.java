// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the provider ids.
package com.sankuai.meituan.mtlive.core;

public final class ProviderType {
    public static final int TYPE_TX = 1;
    public static final int TYPE_KS = 2;
    public static final int TYPE_MT = 3;

    private ProviderType() {
    }
}
