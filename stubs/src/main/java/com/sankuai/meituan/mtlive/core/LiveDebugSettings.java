// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the debug panel's settings (no
// debug panel here: the player overlay is off).
package com.sankuai.meituan.mtlive.core;

public final class LiveDebugSettings {
    private static final LiveDebugSettings INSTANCE = new LiveDebugSettings();

    public static LiveDebugSettings getInstance() {
        return INSTANCE;
    }

    public boolean isDebugEnabled() {
        return false;
    }
}
