/*
 * An abstract GLSurfaceView that draws frames arriving on a SurfaceTexture, through an external
 * OES texture and a RenderUnit, and renders only when asked. On surface creation it drains
 * surfaceInitQueue and creates the texture and SurfaceTexture. It then lets the subclass do its
 * own GL setup, queues the RenderUnit setup on drawQueue, fixes the surface size, applies the
 * filter and notifies SurfaceCallback. Each frame latches the newest image and its transform
 * matrix, drains drawQueue, notifies the callback, draws, then drains postDrawQueue. Subclasses
 * supply the video size and onSurfaceInit; other GL-thread work goes through runOnDraw.
 */
package com.dianping.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.dianping.video.log.DPLogger;
import com.dianping.video.model.ScaleConfig.ScaleMode;
import com.dianping.video.util.ExceptionUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.render.RenderUnit;
import com.dianping.video.videofilter.renderformat.RenderFormat;
import com.dianping.video.videofilter.renderformat.RenderFormatBuilder;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class DPVideoBaseView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * The name of the external OES texture that backs surfaceTexture; initSurfaceTexture sets it.
     */
    public int textureId = -1;
    public SurfaceTexture surfaceTexture;
    public RenderUnit renderUnit;
    public RenderFormat renderFormat;
    public SurfaceCallback surfaceCallback;

    /**
     * Once both sides are positive, updateSurfaceSize keeps them and onMeasure reports them.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    // fps
    public long frameCount = 0;
    public long fpsStartTime = 0;
    public long fpsCurrentTime = 0;

    /**
     * Set on the GL thread at the end of onSurfaceCreated and cleared in onPause; volatile so
     * other threads see the change.
     */
    public volatile boolean surfaceReady = false;

    public Rotation rotation = Rotation.NORMAL;
    public ScaleType scaleType = ScaleType.CENTER_CROP;

    public GPUImageFilter gpuImageFilter = null;

    /**
     * drawQueue runs before each frame is drawn, postDrawQueue after it, and surfaceInitQueue once
     * at surface creation. Each is drained while holding its own lock.
     */
    public Queue<Runnable> drawQueue = new LinkedList<>();
    public Queue<Runnable> surfaceInitQueue = new LinkedList<>();
    public Queue<Runnable> postDrawQueue = new LinkedList<>();

    public GPUImageFilterGroup filterGroup;

    // SurfaceTexture will update its content to this matrix
    public volatile float[] transformMatrix = new float[16];

    public DPVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void onSurfaceInit();

    /**
     * Falls back to the measured size only while either side is not positive; before the first
     * layout that measured size is itself 0.
     */
    public void updateSurfaceSize() {
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            surfaceWidth = getMeasuredWidth();
            surfaceHeight = getMeasuredHeight();
        }
    }

    public GPUImageFilter getCurrentGPUImageFilter() {
        return gpuImageFilter;
    }

    /**
     * With a render unit present, the filter is applied at once on the calling thread. Otherwise
     * it is queued, and the task re-queues itself each frame until the unit exists. In
     * onSurfaceCreated it is queued right after initFrameRenderUnit's task, so on the first frame
     * the unit is built and then the filter is set. gpuImageFilter changes only once the filter is
     * actually applied.
     */
    public void setGpuFilter(GPUImageFilter filter) {
        final GPUImageFilter filterFinal = filter;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("DPVideoBaseView", "changeGpuImageFilter");
                if (renderUnit != null) {
                    renderUnit.setFilter(filterFinal);
                    gpuImageFilter = filterFinal;
                } else {
                    runOnDraw(this);
                }
            }
        };

        if (renderUnit != null) {
            runnable.run();
        } else {
            runOnDraw(runnable);
        }
        this.requestRender();
    }

    /**
     * filterGroup must be non-null and its first filter must be an OpacityFilter, or the cast
     * fails. Values are set on the animator's thread.
     */
    public void animateFilterValue(float start, float end, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ((com.dianping.video.videofilter.gpuimage.OpacityFilter) filterGroup.getFilters().get(0)).setOpacity(value);
            }
        });
        valueAnimator.start();
    }

    /**
     * Must run on the GL thread. It uses nearest filtering for minification, linear for
     * magnification, and clamps at the edges. Any previous SurfaceTexture is released before it is
     * replaced. Registering this view as listener makes each new frame call requestRender.
     */
    public final void initSurfaceTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        textureId = textures[0];
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    public static float[] getTransformMatrix(DPVideoBaseView dpVideoBaseView) {
        return dpVideoBaseView.transformMatrix;
    }

    /**
     * Only the tasks present at the start are run. A task that re-queues itself, like the one from
     * setGpuFilter, therefore waits for the next frame instead of looping forever.
     */
    public final void runAllTasks(Queue<Runnable> queue) {
        synchronized (queue) {
            int count = queue.size();
            while (count-- > 0 && !queue.isEmpty()) {
                DPLogger.getInstance().debug("DPVideoBaseView", "poll and run");
                queue.poll().run();
            }
        }
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (drawQueue) {
            drawQueue.add(runnable);
        }
    }

    /**
     * Returning false makes initFrameRenderUnit's task give up without creating a render unit;
     * that task is not retried.
     */
    public boolean isVideoSizeValid() {
        return true;
    }

    /**
     * Queued so it runs on the GL thread at the next frame, after onSurfaceCreated has set the
     * surface size. renderFormat and renderUnit are built once and reused on later surfaces, where
     * only the matrix and init are redone. Surface size, video size, scale type and rotation are
     * therefore captured the first time only. Any scale type other than CENTER_INSIDE maps to
     * CENTER_CROP.
     */
    public void initFrameRenderUnit() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!isVideoSizeValid()) {
                    Log.d("DPVideoBaseView", "initFrameRenderUnit:  getVideoWidth is 0 || getVideoHeight is 0");
                    return;
                }

                if (renderFormat == null) {
                    renderFormat = new RenderFormatBuilder("Nomal")
                            .setScaleMode(scaleType == ScaleType.CENTER_INSIDE ? ScaleMode.CENTER_INSIDE : ScaleMode.CENTER_CROP)
                            .setRotation(rotation)
                            .setSurfaceSize(surfaceWidth, surfaceHeight)
                            .setVideoSize(getVideoWidth(), getVideoHeight())
                            .build();
                }

                if (renderUnit == null) {
                    renderUnit = new RenderUnit(renderFormat, new WeakReference<Context>(getContext()));
                }

                renderUnit.setTransformMatrix(getTransformMatrix(DPVideoBaseView.this));
                renderUnit.init();

                Log.d("DPVideoBaseView", "init frame render unit");
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Can be called on any thread; requestRender schedules onDrawFrame on the GL thread.
        requestRender();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pending surface-init tasks are discarded and surfaceReady is cleared. renderUnit and
        // renderFormat are kept, so the next initFrameRenderUnit only calls init on them again.
        super.onPause();

        Log.d("DPVideoBaseView", "DPVideoBaseView onPause");

        // release gl unit
        OpenGlUtils.releaseAll();

        // surface需要重新创建
        surfaceReady = false;

        surfaceInitQueue.clear();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        DPLogger.getInstance().debug("DPVideoBaseView", "current thread = " + Thread.currentThread().toString());
        Log.d("DPVideoBaseView", "DPVideoBaseView onSurfaceCreated");

        long begin = System.currentTimeMillis();

        // 锁操作，保证线程安全
        runAllTasks(surfaceInitQueue);
        long t1 = System.currentTimeMillis();
        Log.d("DPVideoBaseView", "runAll cost time = " + (t1 - begin));

        // 初始化surfaceTexture
        initSurfaceTexture();
        long t2 = System.currentTimeMillis();
        Log.d("DPVideoBaseView", "gpu init cost time = " + (t2 - t1));

        // implement class need to do some init gl operations
        onSurfaceInit();
        long t3 = System.currentTimeMillis();
        Log.d("DPVideoBaseView", "onSurfaceInit cost time = " + (t3 - t2));

        // This only queues the setup; it runs at the next onDrawFrame, by which time
        // updateSurfaceSize below has set the size.
        initFrameRenderUnit();

        // Done before surfaceReady and the callback, so the callback receives the final size.
        updateSurfaceSize();
        long t5 = System.currentTimeMillis();
        Log.d("DPVideoBaseView", "adapterPreviewSize cost time = " + (t5 - t3));

        // Re-applies the current filter, which may be null, through the draw queue after the
        // render unit setup.
        setGpuFilter(gpuImageFilter);
        surfaceReady = true;

        // callback
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceReady(surfaceWidth, surfaceHeight);
            long t7 = System.currentTimeMillis();
            Log.d("DPVideoBaseView", "onSurfaceCreated callback cost time = " + (t7 - t5));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("DPVideoBaseView", "onSurfaceChanged width = " + width + " height = " + height);
        GLES20.glViewport(0, 0, width, height);
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceChanged2(width, height);
        }
    }

    // SurfaceTexture 调用时机
    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // updateTexImage must come before getTransformMatrix so the matrix matches the latched
            // frame. If either throws, the frame is skipped entirely: nothing is cleared, drawn or
            // counted.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
        } catch (RuntimeException e) {
            e.printStackTrace();
            DPLogger.getInstance().reportError(DPVideoBaseView.class, "DPVideoBaseView", ExceptionUtils.getStackTrace(e));
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Queued tasks, such as render unit creation and filter changes, run before this frame is
        // drawn.
        runAllTasks(drawQueue);
        onBeforeDraw();
        if (surfaceCallback != null) {
            surfaceCallback.onFrameDrawn();
        }
        // Null until initFrameRenderUnit's task has run with a valid video size.
        if (renderUnit != null) {
            renderUnit.drawFrame(textureId, surfaceWidth, surfaceHeight);
        }
        runAllTasks(postDrawQueue);
        frameCount++;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("DPVideoBaseView", "onMeasure mSurfaceWidth = " + surfaceWidth + " mSurfaceHeight = " + surfaceHeight);
        if (surfaceHeight != 0 && surfaceWidth != 0) {
            setMeasuredDimension(surfaceWidth, surfaceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        this.surfaceCallback = surfaceCallback;
    }

    public void resetFps() {
        frameCount = 0;
        fpsStartTime = System.currentTimeMillis();
    }

    public void logFps() {
        fpsCurrentTime = System.currentTimeMillis();
        // Elapsed time is whole seconds by integer division. Example: 90 frames over 3500 ms gives
        // 3 s and logs 30. Under one second nothing is logged, which also avoids a division by
        // zero.
        if ((fpsCurrentTime - fpsStartTime) / 1000 > 0) {
            Log.d("DPVideoBaseView", "当前帧率(fps)为:" + frameCount / ((fpsCurrentTime - fpsStartTime) / 1000));
        }
    }

    public final void onBeforeDraw() {
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Read only when renderFormat is first built, so a later setScaleType does not change an
     * existing format.
     */
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    /**
     * onSurfaceReady runs on the GL thread after surfaceReady is set; onSurfaceChanged2 runs after
     * the viewport is set; onFrameDrawn runs each frame after drawQueue is drained and before the
     * render unit draws.
     */
    public interface SurfaceCallback {
        void onSurfaceReady(int width, int height);

        void onSurfaceChanged2(int width, int height);

        void onFrameDrawn();
    }
}
