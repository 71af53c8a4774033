package com.sankuai.meituan.player.vodlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player made as the code makes it (MTVodPlayerFactory, the StreamLake player over the player kit stand-in) plays a
 * local file: prepared, first frame and playing, paused, resumed, played to the end; a file that cannot be opened
 * reaches the listener as the player's error; a biz naming a player the app does not ship gets no player.
 */
@RunWith(RobolectricTestRunner.class)
public class MTVodPlayerFactoryTest {

    private final List<Integer> events = new CopyOnWriteArrayList<>();

    private final IMTVodPlayListener listener = new IMTVodPlayListener() {
        @Override
        public void onPlayEvent(VodPlayer vodPlayer, int event, Bundle param) {
            events.add(event);
        }

        @Override
        public void onNetStatus(VodPlayer vodPlayer, Bundle param) {
        }
    };

    @Test
    public void factoryPlayerPlaysALocalFile() throws Exception {
        MainApplication app = AppStart.start();
        File file = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        // The clip as the platform player sees it: 1 s long, its first video frame 10 ms in.
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
        clip.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), clip);

        MTVodPlayer player = MTVodPlayerFactory.createPlayer(app, "MTNativeShortVideo");
        assertNotNull(player);
        assertEquals(4, player.getPlayerType());
        player.setPlayListener(listener);
        assertEquals(0, player.prepare(file.getAbsolutePath(), MediaType.VIDEO));
        AppStart.await(() -> events.contains(2004), () -> events);
        assertTrue(events.indexOf(2013) < events.indexOf(2004));
        assertTrue(events.contains(2003));
        assertTrue(player.isPlaying());

        player.pause();
        AppStart.await(() -> events.contains(3001), () -> events);
        assertFalse(player.isPlaying());

        player.resume();
        assertTrue(player.isPlaying());
        AppStart.await(() -> events.contains(2006), () -> events);
        assertEquals("STATE_PLAYBACK_COMPLETED", player.getDebugInfo().get("DEBUG_INFO_PLAYER_STATUS"));
        player.release();
    }

    @Test
    public void aFileThatCannotBeOpenedIsThePlayersError() throws Exception {
        MainApplication app = AppStart.start();
        String path = new File(app.getFilesDir(), "missing.mp4").getAbsolutePath();
        // What the platform player does with a path that is not there.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));

        MTVodPlayer player = MTVodPlayerFactory.createPlayer(app, "MTNativeShortVideo");
        player.setPlayListener(listener);
        player.prepare(path, MediaType.VIDEO);

        assertTrue(events.toString(), events.contains(MediaPlayer.MEDIA_ERROR_IO));
        assertFalse(player.isPlaying());
        Map<String, Object> debugInfo = player.getDebugInfo();
        assertEquals("STATE_ERROR", debugInfo.get("DEBUG_INFO_PLAYER_STATUS"));
        assertTrue(String.valueOf(debugInfo.get("DEBUG_INFO_PLAYER_ERROR")).startsWith(MediaPlayer.MEDIA_ERROR_IO + ",0,"));
        player.release();
    }
    @Test
    public void aBizThatAsksForAPlayerNotShippedGetsNone() throws Exception {
        MainApplication app = AppStart.start();
        // "_tencent" picks the Tencent player, whose class is not in the app; the default biz gets the StreamLake one.
        assertNull(MTVodPlayerFactory.createPlayer(app, "feed_tencent"));
        assertEquals(4, MTVodPlayerFactory.createPlayer(app, "feed").getPlayerType());
    }
}
