package com.sankuai.meituan.player.vodlibrary.manager;

import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MediaType;

/**
 * The player's seat in the global player pool, under the names MTVodPlayer calls: a player that starts or plays
 * joins the pool's head, one that stops or is released leaves it, and one the pool released inside is prepared again
 * on resume.
 */
public class PlayerMonitor extends PlayerManagerController {

    public PlayerMonitor(String playerKey, MTVodPlayer mtVodPlayer) {
        super(playerKey, mtVodPlayer);
    }

    /**
     * A play request (fromPlay true) goes to the pool's head; a prepare request behind it.
     */
    public void onStartPlay(boolean fromPlay) {
        addToGlobalManager(fromPlay);
    }

    public void onResume(String url, MediaType mediaType) {
        resumeFromInner(url, mediaType);
    }

    /**
     * The first frame is on screen: the player is the one in use.
     */
    public void start() {
        addToGlobalManager(true);
    }

    public void stop() {
        removeFromGlobalManager();
    }

    public void release() {
        removeFromGlobalManager();
    }

    public void clear() {
        resetInnerReleased();
    }
}
