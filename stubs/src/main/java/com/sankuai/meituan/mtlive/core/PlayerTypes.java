// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the player type ids (the VOD
// players report the same ids from getPlayerType: 2 Tencent, 3 system, 4 Kuaishou).
package com.sankuai.meituan.mtlive.core;

public final class PlayerTypes {
    public static final int TX = 2;
    public static final int ONE_PLAYER = 3;
    public static final int KS = 4;
    /** The player used when the Kuaishou player is switched off. */
    public static final int DEFAULT = ONE_PLAYER;

    private PlayerTypes() {
    }
}
