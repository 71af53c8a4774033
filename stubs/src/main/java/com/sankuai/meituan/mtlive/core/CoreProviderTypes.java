// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the provider ids, under the name
// the provider config reads them (the same values as ProviderType).
package com.sankuai.meituan.mtlive.core;

public final class CoreProviderTypes {
    public static final int TX = ProviderType.TYPE_TX;
    public static final int KS = ProviderType.TYPE_KS;
    public static final int MT = ProviderType.TYPE_MT;

    private CoreProviderTypes() {
    }
}
