/*
 * Plays a decoded video over a static bitmap on a GL surface and acts as the listener for a
 * VideoDecoder. A scheduled frameRunnable moves each step onto the GL thread with queueEvent,
 * decodes one frame there, and reschedules itself about every 33 ms while running is true. The
 * decoder reports back through doRender, which stores the frame texture in textureId2 and asks for
 * a draw. onDrawFrame then passes the bitmap through filterChain, lets renderer combine it with
 * the video texture, and hands the result to filterGroup. release stops the loop under lock, then
 * frees renderer and decoder on the GL thread.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.EGLConfig;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.dianping.video.constant.VideoConstants;
import com.dianping.video.render.RenderInfo;
import com.dianping.video.render.Renderer;
import com.dianping.video.template.decoder.MediaDecoder;
import com.dianping.video.template.decoder.VideoDecoder;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterChain;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.dianping.video.view.DPGPUImageView;
import com.sankuai.android.jarvis.Jarvis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeacockImageView extends DPGPUImageView implements MediaDecoder.IMediaDecoderListener {

    /**
     * Built lazily in onDrawFrame with one pass-through filter that renders to an offscreen
     * texture; reset to null in onSurfaceCreated so a new GL context gets a new chain.
     */
    public GPUImageFilterChain filterChain;
    public Renderer renderer;
    public RenderInfo renderInfo;

    public VideoDecoder decoder;
    public volatile boolean running = false;
    /**
     * Texture of the latest decoded video frame, written by doRender and read by onDrawFrame as
     * renderer's first input.
     */
    public int textureId2;

    /**
     * Full-screen quad and vertically flipped texture coordinates for the final filterGroup pass,
     * rebuilt in onSurfaceCreated.
     */
    public FloatBuffer vertexBuffer2;
    public FloatBuffer textureBuffer2;

    /**
     * Single thread that only times frames; the decode itself runs on the GL thread through
     * queueEvent.
     */
    public ScheduledExecutorService executor = Jarvis.newSingleThreadScheduledExecutor("dynamic-frame");
    public ScheduledFuture<?> frameTask;
    public FrameListener frameListener;

    /**
     * Set by onParseEnd; frameRunnable clears it and seeks the decoder back to 0, so the video
     * loops.
     */
    public boolean parsed = false;
    public boolean pendingStart = false;
    public boolean pendingRender = false;

    public boolean considerUserVisible = false;

    /**
     * Guards running together with the reschedule in frameRunnable, so release cannot slip between
     * the running check and scheduling a new frameTask.
     */
    public Object lock = new Object();
    public volatile boolean rendering = false;

    public PeacockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops playback; with shutdown true the executor is also shut down and cannot schedule again,
     * while detaching passes false.
     */
    public void release(boolean shutdown) {
        synchronized (lock) {
            renderInfo = null;
            running = false;
            rendering = false;
        }
        // Cancels with interrupt; a step already queued on the GL thread still sees running false
        // and does not reschedule.
        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
        if (decoder != null) {
            decoder.stop();
        }
        // Renderer and decoder are released on the GL thread, the same thread that draws and
        // decodes with them, and set to null so later steps skip them.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                if(decoder != null) {
                    decoder.release();
                    decoder = null;
                }
            }
        });
        if(shutdown) {
            executor.shutdown();
        }
    }

    @Override
    public void onDrawFrame() {
        if (bitmap == null) {
            return;
        }

        // 先清理画布，清理后再重新绘制!
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        runAll();

        if (filterChain == null) {
            filterChain = new GPUImageFilterChain();
            filterChain.addFilter(new GPUImageFilter());
            filterChain.setRenderToTexture(true);
            filterChain.init();
            filterChain.onOutputSizeChanged(getSurfaceWidth(), getSurfaceHeight());
        }
        // Draws the bitmap texture into the chain's offscreen texture; process then holds
        // whichever texture is drawn next.
        filterChain.onDraw(textureId, vertexBuffer, textureBuffer);
        int process = filterChain.getOutputTexture();
        if (renderer != null) {
            // Without a renderer, which exists only after onRenderInfo, the bitmap alone is passed
            // on.
            process = renderer.draw(textureId2, process);
        }

        if (filterGroup != null) {
            filterGroup.onDraw(process, vertexBuffer2, textureBuffer2);
        }

        if (frameListener != null) {
            frameListener.onFrameRendered();
        }
    }

    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        super.onSurfaceCreated(eglConfig);
        filterChain = null;
        // Four bytes per float; the buffers are direct and in native byte order so GL can read
        // them.
        vertexBuffer2 = ByteBuffer.allocateDirect(VideoConstants.CUBE_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer2.put(VideoConstants.CUBE_VERTICES).position(0);
        float[] textureCords2 = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        textureBuffer2 = ByteBuffer.allocateDirect(textureCords2.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer2.put(textureCords2).position(0);
    }

    @Override
    public void onFormatChanged(String path, MediaFormat format) {

    }

    @Override
    public void onParseEnd(String path) {
        parsed = true;
    }

    @Override
    public void onRenderInfo(String mime, int width, int height, int rotation, int pixelFormat, long fps, long colorType) {
        // Replaces any earlier renderer with one sized to the current surface and to the new video
        // width and height.
        renderInfo.width = width;
        renderInfo.height = height;
        if (renderer != null) {
            renderer.release();
        }
        renderer = new Renderer(renderInfo, getSurfaceWidth(), getSurfaceHeight());
        renderer.prepare(true);
    }

    @Override
    public void doRender(String path, int texture, long timeStramp) {
        // Called with the texture the decoder just filled; requestRender asks for a redraw to show
        // it.
        this.textureId2 = texture;
        requestRender();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Passes false so the executor survives and can schedule again after reattachment.
        release(false);
        super.onDetachedFromWindow();
    }

    public static interface FrameListener {
        void onFrameRendered();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return super.onSurfaceTextureDestroyed(surface);
    }

    public void setConsiderUserVisible(boolean considerUserVisible) {
        this.considerUserVisible = considerUserVisible;
    }

    /**
     * Each run posts one decode step to the GL thread, and that step schedules the next run of
     * this same Runnable, forming the frame loop.
     */
    public Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (parsed) {
                        parsed = false;
                        if (decoder != null)
                            decoder.seekTo(0);
                    }
                    // 异步解码到纹理是比较耗时的
                    // 尽量用耗时的时间减少一些sleep时间，更好的匹配到fps
                    long start = SystemClock.uptimeMillis();
                    try {
                        if (decoder != null)
                            decoder.decodeFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long end = SystemClock.uptimeMillis();
                    // Delay is in microseconds: 1000*1000/30 = 33333 for 30 fps, minus the decode
                    // time; a 10 ms decode gives 33333 - 10000 = 23333, and a 30 ms decode gives
                    // 3333, which is raised to the 5000 floor.
                    long nextDelay = Math.max(1000 * 1000 / 30 - (end - start) * 1000, 5000);
                    // 解码期间再次解析完毕时立即调度下一帧
                    if (parsed) {
                        // A parse end during decoding means the next step must seek to 0, so it
                        // runs at once.
                        nextDelay = 0;
                    }
                    synchronized (lock) {
                        if (running) {
                            if (decoder != null) {
                                // frameTask is replaced each time, so release cancels only the
                                // latest pending step.
                                frameTask = executor.schedule(frameRunnable, nextDelay, TimeUnit.MICROSECONDS);
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    public void loadBitmap(Bitmap bitmap, boolean recycle) {
        super.loadBitmap(bitmap, recycle);
    }

    /**
     * Static accessors that give other classes read and write access to the view's playback state.
     */
    public static boolean isParsed(PeacockImageView peacockImageView) {
        return peacockImageView.parsed;
    }

    public static boolean setParsed(PeacockImageView peacockImageView, boolean parsed) {
        return peacockImageView.parsed = parsed;
    }

    public static VideoDecoder getDecoder(PeacockImageView peacockImageView) {
        return peacockImageView.decoder;
    }

    public static VideoDecoder setDecoder(PeacockImageView peacockImageView, VideoDecoder decoder) {
        return peacockImageView.decoder = decoder;
    }

    public static boolean isRunning(PeacockImageView peacockImageView) {
        return peacockImageView.running;
    }

    public static ScheduledFuture setFrameTask(PeacockImageView peacockImageView, ScheduledFuture scheduledFuture) {
        return peacockImageView.frameTask = scheduledFuture;
    }

    public static ScheduledExecutorService getExecutor(PeacockImageView peacockImageView) {
        return peacockImageView.executor;
    }

    public static Renderer getRenderer(PeacockImageView peacockImageView) {
        return peacockImageView.renderer;
    }

    public static Renderer setRenderer(PeacockImageView peacockImageView, Renderer renderer) {
        return peacockImageView.renderer = renderer;
    }
}
