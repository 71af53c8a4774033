/*
 * Plays a source through a MediaPlayer on a transparent TextureView, telling the listener when
 * each loop starts and ends, and on completion or error. startPlay plays at once if a Surface
 * exists; otherwise onSurfaceTextureAvailable starts it. Each play releases the old player and
 * prepares a new one asynchronously. On prepare it scales the frame, and onLoopEnd replays from 0
 * until the count runs out.
 */
package com.sankuai.meituan.animplayer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.sankuai.meituan.animplayer.utils.ScaleType;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays an animation video (a file path or URL) a number of times on a transparent texture, then reports
 * completion. A loop count of -1 repeats until the view is detached.
 */
public class AnimVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface AnimPlayerListener {
        void onVideoStart(int loopIndex);

        void onVideoEnd(int loopIndex);

        void onComplete(Map<String, Object> info);

        void onError(boolean fatal, Map<String, Object> info);
    }

    private int scaleType = ScaleType.ScaleAspectFitCenter;
    /**
     * A negative count repeats without end; 0 acts like 1, because the loop test runs only after
     * the first play ends.
     */
    private int loopCount = 1;
    private int loopIndex;
    private AnimPlayerListener listener;
    private String source;
    private MediaPlayer player;
    private Surface surface;

    public AnimVideoView(Context context) {
        super(context);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setAnimPlayerListener(AnimPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the video once the view's surface is ready.
     */
    public void startPlay(String source) {
        this.source = source;
        // Reset so each new source reports its loops from 0.
        this.loopIndex = 0;
        if (surface != null) {
            play();
        }
    }

    private void play() {
        // Frees any earlier player, so one MediaPlayer at most drives the surface.
        release();
        if (source == null) {
            reportError(-1, 0);
            return;
        }
        player = new MediaPlayer();
        try {
            player.setSurface(surface);
            player.setDataSource(source);
            player.setOnPreparedListener(mp -> {
                // stop may have run during preparation; the cleared source then keeps the video
                // from starting.
                if (source == null) {
                    return;
                }
                applyScale(mp.getVideoWidth(), mp.getVideoHeight());
                mp.start();
                if (listener != null) {
                    listener.onVideoStart(loopIndex);
                }
            });
            player.setOnCompletionListener(mp -> onLoopEnd());
            player.setOnErrorListener((mp, what, extra) -> {
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                reportError(what, extra);
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            // -2 marks a failure while setting up the player; -1 above marks a missing source.
            reportError(-2, 0);
        }
    }

    private void onLoopEnd() {
        if (listener != null) {
            listener.onVideoEnd(loopIndex);
        }
        loopIndex++;
        // Example: loopCount 3 plays loops 0, 1 and 2; after loop 2 loopIndex is 3, and onComplete
        // reports loops 3.
        if (loopCount < 0 || loopIndex < loopCount) {
            player.seekTo(0);
            player.start();
            if (listener != null) {
                listener.onVideoStart(loopIndex);
            }
            return;
        }
        if (listener != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("source", source);
            info.put("loops", loopIndex);
            listener.onComplete(info);
        }
    }

    private void reportError(int what, int extra) {
        if (listener != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("source", source);
            info.put("what", what);
            info.put("extra", extra);
            listener.onError(true, info);
        }
    }

    private void applyScale(int videoWidth, int videoHeight) {
        int width = getWidth();
        int height = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0
                || scaleType == ScaleType.ScaleToFill) {
            // A null transform is the identity, which stretches the video over the whole view.
            setTransform(null);
            return;
        }
        // The texture is already stretched to the view, so each axis is scaled back by
        // videoSize*scale/viewSize about the centre. Example: a 1000x500 video in a 500x500 view
        // with fit gives sx 0.5, sy 1 and scale 0.5, so x stays 1.0 and y becomes 0.5, a centred
        // 500x250 band.
        float sx = (float) width / videoWidth;
        float sy = (float) height / videoHeight;
        float scale = scaleType == ScaleType.ScaleAspectFill ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    /**
     * Stops playing; the surface does not start the video again.
     */
    public void stop() {
        source = null;
        // The player object is kept until release or surface destruction.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // A startPlay made before the surface existed runs here; a running player is left alone.
        if (source != null && player == null) {
            play();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing here ends playback when the view leaves the window, which is what stops an
        // endless loop count.
        release();
        super.onDetachedFromWindow();
    }
}
