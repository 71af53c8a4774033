/*
 * A texture view that draws one bitmap through a GPU filter group and sizes itself to the output
 * aspect ratio. GL work is queued with runOnDraw from any thread and drained at the start of
 * onDrawFrame, so texture upload, filter creation and filter resizing run on the GL thread in the
 * order they were queued. updateLayoutSize or updateFitSize computes surfaceWidth and
 * surfaceHeight from the view size, the measure spec and the bitmap or output size. onMeasure then
 * reports that size, and a requestLayout posted to the UI thread applies it. The view's context
 * must be an Activity for that post to work.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLConfig;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.dianping.video.log.DPLogger;
import com.dianping.video.util.ExceptionUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class DPGPUImageView extends EGL14TextureView implements EGL14TextureView.GLRenderer {

    public static final String TAG = DPGPUImageView.class.getSimpleName();
    /**
     * Read when the queued initFilter runs after surface creation; null there means a default
     * GPUImageFilter is used.
     */
    public GPUImageFilter filter = null;
    /**
     * -1 means no texture is loaded; loadBitmap deletes any existing texture before uploading a
     * new one.
     */
    public int textureId = -1;

    /**
     * Computed by updateLayoutSize or updateFitSize; while either side is zero, onMeasure defers
     * to the superclass.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public GPUImageFilterGroup filterGroup;
    /**
     * Holds tasks that need the GL context; every access synchronizes on the queue object itself.
     */
    public Queue<Runnable> runOnDrawQueue;

    public Rotation rotation;
    public Bitmap bitmap;
    /**
     * When true, updateLayoutSize hands off to updateFitSize, which fills the width and crops the
     * bitmap vertically.
     */
    public boolean fillMode;
    /**
     * Zero means use the bitmap size for that side.
     */
    public int outputWidth;
    public int outputHeight;
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Zero means use the size the parent's measure spec offers for that side.
     */
    public int viewWidth;
    public int viewHeight;
    // The size the parent's measure spec offers, before onMeasure replaces it with the surface size.
    private int specWidth;
    private int specHeight;
    /**
     * Texture coordinates: loadBitmap resets them to no rotation, and updateFitSize may overwrite
     * them with a vertical crop.
     */
    public FloatBuffer textureBuffer;

    /**
     * A full-viewport quad in clip space, ordered bottom-left, bottom-right, top-left, top-right.
     */
    public static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    public final float[] vertexArray;
    public FloatBuffer vertexBuffer;
    public float rotationDegrees;

    {
        runOnDrawQueue = new LinkedList<>();
        rotation = Rotation.NORMAL;
        fillMode = false;
        // Cloned so the per-instance array never aliases the shared static one.
        vertexArray = CUBE_VERTICES.clone();
        rotationDegrees = 0f;
    }

    public DPGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // render only when requested
        setRenderMode(0);
    }

    /**
     * Must run on the GL thread with a current context. It destroys the previous group first. The
     * member filters of a passed group are copied into a fresh group rather than nesting the
     * group. The new group is then initialised, its program is bound and it is sized to width by
     * height.
     */
    public final void initFilter(int width, int height,GPUImageFilter imageFilter) {
        if(filterGroup!=null){
            filterGroup.destroy();
            filterGroup=null;
        }
        filterGroup = new GPUImageFilterGroup();
        if(imageFilter instanceof GPUImageFilterGroup)
            for(GPUImageFilter item:((GPUImageFilterGroup) imageFilter).getFilters()){
                filterGroup.addFilter(item);
            }
        else if(imageFilter!=null){
            filterGroup.addFilter(imageFilter);
        }else{
            filterGroup.addFilter(new GPUImageFilter());
        }
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterGroup.init();
        GLES20.glUseProgram(filterGroup.getProgram());
        filterGroup.onOutputSizeChanged(width, height);
    }

    /**
     * Holds the queue lock while tasks run, so runOnDraw calls from other threads block until
     * draining ends. A task that queues more work from the GL thread re-enters the lock, and that
     * work runs in this same loop.
     */
    public void runAll() {
        synchronized (runOnDrawQueue) {
            while (!runOnDrawQueue.isEmpty()) {
                runOnDrawQueue.poll().run();
            }
        }
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawQueue) {
          runOnDrawQueue.add(runnable);
        }
    }

    /**
     * The bitmap must be non-null, because its size is read at once. Only the GPU upload is
     * deferred to the GL thread. If loading throws, the error is logged and textureId stays -1,
     * because it was reset just before the load.
     */
    public void loadBitmap(Bitmap bitmap,boolean needSureSize) {
        this.bitmap = bitmap;
        bitmapWidth=bitmap.getWidth();
        bitmapHeight=bitmap.getHeight();
        this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);//TODO 这里的角度目前是固定的
        // Pass false to keep the current surface size, for example when swapping in a bitmap of
        // the same shape.
        if(needSureSize) {
            updateLayoutSize();
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                try {
                    if (textureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{
                                textureId
                        }, 0);
                        textureId = -1;
                    }
                    textureId = OpenGlUtils.loadTexture(DPGPUImageView.this.bitmap, textureId, false);
                } catch (Exception e) {
                    DPLogger.getInstance().error(DPGPUImageView.class, "load bitmap error " + ExceptionUtils.getStackTrace(e));
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
        // Queued after the initFilter of onSurfaceCreated, so the group sized there is resized
        // to the surface.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                filterGroup.onOutputSizeChanged(width, height);
            }
        });
    }

    @Override
    public void onDrawFrame() {
        // The clear comes before the queued tasks run, so a task that uploads a texture still has
        // its result drawn in this same frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        runAll();
        // Drawing is skipped until the queued initFilter has created a group.
        if (filterGroup != null) {
            filterGroup.onDraw(textureId, vertexBuffer, textureBuffer);
        }
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
       GLES20.glClearColor(0,0,0,1);
        // Order matters: the layout size is computed here, and the queued initFilter reads
        // surfaceWidth and surfaceHeight only when it runs. It therefore sees the computed size,
        // or zero if no bitmap is known yet.
        initVertexBuffer();
        updateLayoutSize();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initFilter(readSurfaceWidth(DPGPUImageView.this),readSurfaceHeight(DPGPUImageView.this),filter);
            }
        });
    }

    @Override
    public void onSurfaceDestroyed() {
        // Drops the bitmap, destroys the group's GL resources and deletes the texture. textureId
        // is reset so that a later loadBitmap does not delete the texture a second time.
        bitmap=null;
        if(filterGroup!=null)
            filterGroup.destroy();
        GLES20.glDeleteTextures(1, new int[]{
                textureId
        }, 0);
        textureId = -1;
    }

    public static int readSurfaceWidth(DPGPUImageView view) {
        return view.surfaceWidth;
    }

    public static int readSurfaceHeight(DPGPUImageView view) {
        return view.surfaceHeight;
    }

    /**
     * Static pass-through to initFilter; callback and i are passed as the width and height.
     */
    public static void initFilterOf(DPGPUImageView view, int callback, int i, GPUImageFilter myOESInputFilter) {
        view.initFilter(callback,i,myOESInputFilter);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is recorded on every pass so that updateLayoutSize and updateFitSize have
        // a fallback when viewWidth or viewHeight is zero.
        specWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        specHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Once a surface size exists, it replaces whatever the parent offers.
        if (surfaceHeight != 0&&surfaceWidth!=0) {
            setMeasuredDimension(surfaceWidth, surfaceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Shrinks one side of the view so the surface matches the output aspect ratio. Sides set to
     * zero fall back to the size the parent offers, and output sides set to zero fall back to the
     * bitmap size. Example: a 1080x1920 view with 1000x1000 output gives 1.78 > 1.0, so the height
     * becomes 1080 and the surface is 1080x1080. Nothing happens until a bitmap size is known.
     */
    public final void updateLayoutSize() {
        if(fillMode){
            updateFitSize();
            return;
        }
        // Returns without change until loadBitmap has supplied a non-zero size.
        if (bitmapWidth==0||bitmapHeight==0) {
            return;
        }
        int viewWidth=this.viewWidth;
        int viewHeight=this.viewHeight;
        int surfaceWidth,surfaceHeight;
        if(viewWidth==0)
            surfaceWidth=specWidth;
        else
            surfaceWidth=viewWidth;

        if(viewHeight==0)
            surfaceHeight=specHeight;
        else
            surfaceHeight=viewHeight;

        float surfaceRatio;
        float adjustRatio;
        int outputWidth=this.outputWidth;
        int outputHeight=this.outputHeight;
        if(outputWidth==0)
            outputWidth= bitmapWidth;
        if(outputHeight==0)
            outputHeight= bitmapHeight;
        // Both ratios are height over width, so a larger value means a taller shape.
        surfaceRatio=surfaceHeight*1f/surfaceWidth;
        adjustRatio=(outputHeight*1f)/outputWidth;

        // fit the surface into the view while keeping the output aspect ratio
        if (surfaceRatio<adjustRatio) {
            // The view is relatively wider than the output, so the width shrinks. Example: a
            // 1920x1080 view (ratio 0.5625) with 1000x1000 output (ratio 1.0) gives width 1080/1.0
            // = 1080, so the surface is 1080x1080. Equal ratios leave both sides as they are.
            surfaceWidth = (int)(surfaceHeight / adjustRatio);
        }else if(surfaceRatio!=adjustRatio){
            surfaceHeight = (int) (surfaceWidth * adjustRatio);
        }

       // Layout is requested only on a real change, and on the UI thread, because this can run on
       // the GL thread from onSurfaceCreated.
       if(this.surfaceHeight!=surfaceHeight|| this.surfaceWidth!=surfaceWidth){
           this.surfaceWidth=surfaceWidth;
           this.surfaceHeight=surfaceHeight;
           ((Activity) getContext()).runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   requestLayout();
               }
           });
       }
    }

    /**
     * Fills the available width and derives the height from the bitmap aspect ratio; outputWidth
     * and outputHeight are ignored. If that height exceeds the available height, the height is
     * clamped and the texture is cropped equally at top and bottom. It returns early until a
     * bitmap size is known.
     */
    public final void updateFitSize() {
        if (bitmapWidth==0||bitmapHeight==0) {
            return;
        }

        int viewWidth=this.viewWidth;
        int viewHeight=this.viewHeight;

        int surfaceWidth,surfaceHeight;
        if(viewWidth==0)
            surfaceWidth=specWidth;
        else
            surfaceWidth=viewWidth;

        if(viewHeight==0)
            surfaceHeight=specHeight;
        else
            surfaceHeight=viewHeight;

        int finalSurfaceWidth=surfaceWidth;
        int finalSurfaceHeight=(int)(bitmapHeight*surfaceWidth*1.0f/bitmapWidth);
        float uyReverse=1.0f;

        // Example: space 1080x1920 with a 1000x2000 bitmap gives height 2160 > 1920, so uyReverse
        // = 1920/2160 ≈ 0.889 and the height becomes 1920.
        if(finalSurfaceHeight>surfaceHeight){
            uyReverse=surfaceHeight*1.0f/ finalSurfaceHeight;
            finalSurfaceHeight=surfaceHeight;
        }

       if(this.surfaceHeight!= finalSurfaceHeight|| this.surfaceWidth!= finalSurfaceWidth){
           this.surfaceWidth= finalSurfaceWidth;
           this.surfaceHeight= finalSurfaceHeight;
           ((Activity) getContext()).runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   requestLayout();
               }
           });
       }


        //Center clipping
        if(uyReverse!=1.0f) {
            // Continuing the example: cutCoordinate = (1 - 0.889)/2 ≈ 0.056, so texture y spans
            // about 0.056 to 0.944. x keeps its full 0 to 1 range.
            float uxNormal = 0;
            float cutCoordinate = (1 - uyReverse) / 2;
            float[] vertex = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
            float[] after = {
                    flipCoordinate(vertex[0], uxNormal), flipCoordinate(vertex[1], cutCoordinate),
                    flipCoordinate(vertex[2], uxNormal), flipCoordinate(vertex[3], cutCoordinate),
                    flipCoordinate(vertex[4], uxNormal), flipCoordinate(vertex[5], cutCoordinate),
                    flipCoordinate(vertex[6], uxNormal), flipCoordinate(vertex[7], cutCoordinate)
            };
            // textureBuffer exists here because bitmapWidth only becomes non-zero in loadBitmap,
            // which allocates the buffer first.
            textureBuffer.clear();
            textureBuffer.put(after).position(0);
        }
    }

    /**
     * Maps 0 to cutCoordinate and any other value to 1 - cutCoordinate. With a cut of 0,
     * coordinates of 0 and 1 are unchanged; with 0.056 they become 0.056 and 0.944.
     */
    public final float flipCoordinate(float coord, float cutCoordinate) {
        return coord==0?cutCoordinate:(1-cutCoordinate);
    }

    /**
     * A direct buffer in native byte order, 4 bytes per float, is used so GL can read it. The
     * position is reset to 0 so reads start at the first vertex.
     */
    public final void initVertexBuffer() {
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexArray).position(0);
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    /**
     * Always recomputes the layout size, unlike loadBitmap with false.
     */
    public void setBitmap(Bitmap bitmap) {
        loadBitmap(bitmap,true);
    }
}
