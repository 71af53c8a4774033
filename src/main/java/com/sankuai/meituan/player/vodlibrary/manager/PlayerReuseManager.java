package com.sankuai.meituan.player.vodlibrary.manager;

/**
 * Whether a player keeps its surface and first-frame state across an explicit stop, so a restart shows the last
 * frame at once. Off unless set.
 */
public class PlayerReuseManager {

    public static final PlayerReuseManager instance = new PlayerReuseManager();

    public volatile boolean reuseEnabled;

    public static PlayerReuseManager getInstance() {
        return instance;
    }

    public boolean isReuseEnabled() {
        return reuseEnabled;
    }
}
