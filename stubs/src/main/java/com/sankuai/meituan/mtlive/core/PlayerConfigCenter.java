// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the remote player config. There is
// no config server, so there is no remote config and the callers use their built-in defaults.
package com.sankuai.meituan.mtlive.core;

import com.sankuai.meituan.mtlive.core.bean.PlayerConfig;

public final class PlayerConfigCenter {
    private static final PlayerConfigCenter INSTANCE = new PlayerConfigCenter();

    public static PlayerConfigCenter getInstance() {
        return INSTANCE;
    }

    public PlayerConfig getConfig() {
        return null;
    }
}
