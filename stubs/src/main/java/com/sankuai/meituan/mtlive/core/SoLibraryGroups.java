// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the native library groups a
// player needs. The Kuaishou player stand-in plays through android.media.MediaPlayer and ships no native library.
package com.sankuai.meituan.mtlive.core;

public final class SoLibraryGroups {
    public static final String[] KS_PLAYER = new String[0];

    private SoLibraryGroups() {
    }
}
