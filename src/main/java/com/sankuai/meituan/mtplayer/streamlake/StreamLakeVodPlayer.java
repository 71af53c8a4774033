/*
 * VodPlayer that forwards each call to a delegate chosen in setPlayerOptions: the async proxy when
 * the options request looping, and the sync proxy otherwise, including when the options are null.
 * The delegate is null until setPlayerOptions runs, so that call must come first. Any other
 * forwarded call made before it throws NullPointerException.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.player.vodlibrary.CacheConfig;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.MediaType;
import com.sankuai.meituan.player.vodlibrary.PlayerOptions;
import com.sankuai.meituan.player.vodlibrary.VodPlayer;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;

import java.util.Map;

public class StreamLakeVodPlayer implements VodPlayer {
    public Context context;
    public String url;
    /**
     * Replaced on each setPlayerOptions call; the previous delegate is not released here.
     */
    public VodPlayer delegate;

    public StreamLakeVodPlayer(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void setPlayerOptions(PlayerOptions options) {
        // Looping selects the async proxy. Null options fall to the sync proxy, whose
        // setPlayerOptions then receives null.
        boolean asyncProxy = (options != null && options.isLooping());
        if (asyncProxy) {
            delegate = new AsyncStreamLakePlayer(context, url, this);
        } else {
            delegate = new SyncStreamLakePlayer(context, url, this);
        }
        delegate.setPlayerOptions(options);
    }

    @Override
    public void setMute(boolean var1) {
        delegate.setMute(var1);
    }

    @Override
    public void setVolume(float var1) {
        delegate.setVolume(var1);
    }

    @Override
    public Map<String, Object> getPlayInfo() {
        return delegate.getPlayInfo();
    }

    @Override
    public int prepare(String url, @NonNull MediaType mediaType) {
        // Forwarded unchanged; both proxies map this onto the base startVodPlay, and the async one
        // returns 0 before that work runs.
        return delegate.prepare(url, mediaType);
    }

    @Override
    public void seekTo(int var1) {
        delegate.seekTo(var1);
    }

    @Override
    public void setPlayListener(IMTVodPlayListener var1) {
        delegate.setPlayListener(var1);
    }

    @Override
    public boolean isBuffering() {
        return delegate.isBuffering();
    }

    @Override
    public Map<String, Object> getDebugInfo() {
        return delegate.getDebugInfo();
    }

    @Override
    public int getDuration() {
        return delegate.getDuration();
    }

    @Override
    public int getPlayerType() {
        // A fixed value returned without consulting the delegate.
        return 4;
    }

    @Override
    public void setPlayerView(MTVodPlayerView mtVodPlayerView) {
        delegate.setPlayerView(mtVodPlayerView);
    }

    @Override
    public int startPlayback(boolean var1, boolean var2) {
        return delegate.startPlayback(var1, var2);
    }

    @Override
    public boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public void setSpeed(int var1) {
        delegate.setSpeed(var1);
    }

    @Override
    public int getCurrentPosition() {
        return delegate.getCurrentPosition();
    }

    @Override
    public void setCacheConfig(CacheConfig config) {
        delegate.setCacheConfig(config);
    }

    @Override
    public int setDataSource(String url, MediaType mediaType) {
        // Forwarded unchanged; both proxies map this onto the base prepare.
        return delegate.setDataSource(url, mediaType);
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void release() {
        // Forwards release only; the delegate stays referenced, so later calls still reach the
        // released proxy.
        delegate.release();
    }

    @Override
    public void resume() {
        delegate.resume();
    }

    @Override
    public void setRenderMode(int mode) {
        delegate.setRenderMode(mode);
    }
}
