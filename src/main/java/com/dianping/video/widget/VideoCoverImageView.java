/*
 * Shows a video's cover image, keyed by path and media id, and loads it off the UI thread.
 * loadCover checks the shared LruCache first; on a miss it records the key in pendingKeys and runs
 * a CoverLoadTask on coverExecutor. The task tries the CoverLoader, then a file thumbnail, a
 * MediaStore thumbnail and a content-URI frame, caches any result, and posts it to the view only
 * if the view still shows that key. Drawing can clip to rounded corners with an optional border,
 * and updateMatrix scales the image to the full content width.
 */
package com.dianping.video.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.dianping.peacock.video.R;
import com.dianping.video.log.DPLogger;
import com.dianping.video.util.DeviceUtil;
import com.dianping.video.util.ExceptionUtils;

import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadPoolExecutor;

public class VideoCoverImageView extends ImageView {
    public static interface CoverLoader {
        Bitmap getCachedBitmap(String videoPath, int videoId);
        /**
         * 如果从第三方缓存获取的封面，则不应该再次保存到第三方缓存
         */
        void putCachedBitmap(Bitmap bm, String videoPath, int videoId);
    }

    public final String logTag;
    public volatile String videoPath = null;
    public volatile int videoId = 0;
    public LruCache<String, Bitmap> cache;
    /**
     * Keys with a load task in flight; onAttachedToWindow skips a new load for such a key, and
     * each task removes its key when it ends, whether or not it found a bitmap.
     */
    public final ConcurrentSkipListSet<String> pendingKeys;
    public ThreadPoolExecutor coverExecutor;
    public volatile boolean attached = false;
    /**
     * Resource id from the defaultcover attribute, shown when a task gets no bitmap; 0 means none.
     */
    public int defaultCover = 0;
    public CoverLoader coverLoader;
    public String privacyToken;
    public boolean roundCorner = false;
    public int corner;
    public RectF cornerRect = new RectF();
    public Path clipPath;
    public Paint strokePaint;
    public int strokeWidth;
    public String strokeColor;

    /**
     * 填充全部宽度，高度根据比例计算
     */
    public boolean fitXEnabled;

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logTag = "VideoCoverImageView@" + hashCode();
        pendingKeys = new ConcurrentSkipListSet<String>();

        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.VideoCoverImageView);
        if (array != null) {
            defaultCover = array.getResourceId(R.styleable.VideoCoverImageView_defaultcover, 0);
            array.recycle();
        }

    }

    /**
     * Uses content width over drawable width as the scale for both axes, then centres the image.
     * For example, content 1080x600 with a 540x960 drawable gives scale 2, height 1920, and a
     * vertical offset of (600 - 1920) / 2 = -660, cropping top and bottom. ImageView applies the
     * matrix only with ScaleType.MATRIX, which setFitXEnabled(true) sets.
     */
    public final void updateMatrix() {
        int c_w = getWidth() - getPaddingLeft() - getPaddingRight();
        int c_h = getHeight() - getPaddingTop() - getPaddingBottom();
        if(c_w > 0 && c_h > 0 && getDrawable() != null) {
            int d_w = getDrawable().getIntrinsicWidth();
            int d_h = getDrawable().getIntrinsicHeight();
            Matrix matrix = new Matrix();
            float scale_x = 1.0f * c_w / d_w;
            float scale_y = scale_x;
            matrix.postScale(scale_x, scale_y);
            matrix.postTranslate((c_w - d_w * scale_x) / 2.0f,(c_h - d_h * scale_y) / 2.0f);
            setImageMatrix(matrix);
        }
    }

    /**
     * Nothing is loaded when both identifiers are unset; a cache hit is shown at once without
     * touching pendingKeys.
     */
    public final void loadCover() {
        if (videoPath == null && videoId == 0) {
            return;
        }
        if (cache != null) {
            Bitmap b = cache.get(buildKey(videoPath, videoId));
            if (b != null) {
                setImageBitmap(b);
                return;
            }
        }
        pendingKeys.add(buildKey(videoPath, videoId));
        if (coverExecutor != null) {
            // The task captures the current path and id, so later changes do not alter what it
            // loads.
            coverExecutor.execute(new CoverLoadTask(videoPath, videoId));
        }
    }

    /**
     * Clears both identifiers before a setter stores a new one, so a single identifier defines the
     * key; for example, setVideoPath after setVideoId leaves key "path#0".
     */
    public final void resetCover() {
        this.videoPath = null;
        this.videoId = 0;
        setImageBitmap(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // A task for this key is already running and will post its result, so no second one is
        // started.
        if (pendingKeys.contains(buildKey(videoPath, videoId))) {
            return;
        }
        loadCover();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.roundCorner) {
            if(clipPath==null){
                clipPath = new Path();
            }
            // The path is rebuilt on every draw so size or corner changes take effect.
            cornerRect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(cornerRect, corner, corner, Path.Direction.CCW);
            canvas.save();
            // The clip stays active while the border is drawn, so only the inner half of the
            // stroke, which is centred on the path, shows; doubling the width leaves strokeWidth
            // pixels visible.
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            if (strokeWidth > 0) {
                // The paint is created once, so strokeColor and strokeWidth must be set before the
                // first draw; an unparseable strokeColor makes parseColor throw.
                if (strokePaint == null) {
                    strokePaint = new Paint();
                    strokePaint.setColor(Color.parseColor(strokeColor));
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setDither(true);
                    strokePaint.setAntiAlias(true);
                    strokePaint.setStrokeWidth(strokeWidth * 2);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                }
                canvas.drawPath(clipPath, strokePaint);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout fixes the content size that updateMatrix needs, so the matrix is recomputed here.
        updateMatrix();
    }

    /**
     * Any call turns clipping on, including a corner of 0.
     */
    public void setCorner(int corner) {
        this.corner = corner;
        this.roundCorner = true;
    }

    public void setFitXEnabled(boolean fitXEnabled) {
        this.fitXEnabled = fitXEnabled;
        if (fitXEnabled) {
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The matrix depends on the new drawable's size, so it is redone after each bitmap change,
        // including null.
        updateMatrix();
    }

    public void setCacheManager(LruCache<String, Bitmap> cache) {
        this.cache = cache;
    }

    public void setCoverExecutor(ThreadPoolExecutor coverExecutor) {
        this.coverExecutor = coverExecutor;
    }

    public void setPrivacyToken(String privacyToken) {
        this.privacyToken = privacyToken;
    }

    /**
     * Ignores null and the current path; otherwise clears the old cover and id, then loads at once
     * only if attached, leaving detached views to onAttachedToWindow.
     */
    public void setVideoPath(String videoPath) {
        if (videoPath == null || videoPath.equals(this.videoPath)) {
            return;
        }
        resetCover();
        this.videoPath = videoPath;
        if (attached) {
            loadCover();
        }
    }

    /**
     * Same rule as setVideoPath, with 0 meaning no id.
     */
    public void setVideoId(int videoId) {
        if (videoId == 0 || videoId == this.videoId) {
            return;
        }
        resetCover();
        this.videoId = videoId;
        if (attached) {
            loadCover();
        }
    }

    /**
     * Joins path and id with '#'; a missing path gives keys such as "null#42" for id 42, and path
     * "/a.mp4" with no id gives "/a.mp4#0".
     */
    public static String buildKey(String path, int id) {
        return path + "#" + id;
    }

    public class CoverLoadTask implements Runnable {
        public String path;
        public int videoId;

        public CoverLoadTask(String path, int id) {
            this.path = path;
            this.videoId = id;
        }

        @Override
        public void run() {
            Bitmap bm = null;
            boolean getFromThirdCache = false;
            if (coverLoader != null) {
                bm = coverLoader.getCachedBitmap(path, videoId);
                if (bm != null) {
                    getFromThirdCache = true;
                }
            }
            // With no loader bitmap, a failed privacy check skips the other sources, so the task
            // ends with the default cover.
            boolean allowed = bm != null || DeviceUtil.checkPrivacy(getContext(), path != null ? path
                    : "content://" + videoId, privacyToken);
            // Plain file paths go to ThumbnailUtils; content URLs are left for the
            // MediaMetadataRetriever step below.
            if (allowed && bm == null && path != null && !URLUtil.isContentUrl(path)) {
                bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            // The MediaStore lookup by id runs whenever an id is set and the earlier steps found
            // nothing, whether or not a path is set; RGB_565 uses half the memory per pixel of
            // ARGB_8888.
            if (allowed && bm == null && videoId != 0) {
                ContentResolver cr = getContext().getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    bm = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,
                            MediaStore.Video.Thumbnails.MINI_KIND, options);
                } catch (Exception e) {
                    e.printStackTrace();
                    DPLogger.getInstance().log(VideoCoverImageView.class,
                            "VideoCoverImageView",
                            "fail to get thumbnail for file:" + path
                                    + " videoId:" + videoId + ExceptionUtils.getStackTraceString(e));
                }
            }

            // Content URIs take a frame with getFrameAtTime(-1); a long side over 512 is scaled
            // down, so 1920x1080 gives rate 512/1920 ≈ 0.267 and a 512x288 bitmap.
            if (allowed && bm == null && URLUtil.isContentUrl(path)) {

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(getContext(), Uri.parse(path));
                    // A null frame throws at getWidth and falls into the catch, leaving bm null.
                    Bitmap mmrBitmap = mmr.getFrameAtTime(-1);
                    int bitmapWidth = mmrBitmap.getWidth();
                    int bitmapHeight = mmrBitmap.getHeight();
                    int bitmapLongSide = Math.max(bitmapWidth, bitmapHeight);
                    if (bitmapLongSide > 512) {
                        float rate = 512.0f / bitmapLongSide;
                        bm = Bitmap.createScaledBitmap(mmrBitmap, Math.round(bitmapWidth * rate),
                                Math.round(bitmapHeight * rate), true);
                    } else {
                        bm = mmrBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DPLogger.getInstance().log(VideoCoverImageView.class,
                            "VideoCoverImageView",
                            "fail to get thumbnail for ContentUrl:" + path
                                    + " videoId:" + videoId + ExceptionUtils.getStackTraceString(e));
                } finally {
                    try {
                        // Release errors are ignored so they cannot replace the bitmap already
                        // obtained.
                        mmr.release();
                    } catch (RuntimeException e) {
                    }
                }
            }
            if (bm != null) {
                // The result is cached under the task's own key even if the view has moved on, so
                // a later loadCover for that key hits the cache.
                if (cache != null) {
                    cache.put(buildKey(path, videoId), bm);
                }
                final Bitmap coverBitmap = bm;
                // The key is checked here and again on the UI thread, since the view may be
                // rebound between posting and running.
                if (buildKey(path, videoId).equals(buildKey(videoPath, VideoCoverImageView.this.videoId))) {
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (buildKey(path, videoId)
                                        .equals(buildKey(videoPath, VideoCoverImageView.this.videoId))) {
                                    setImageBitmap(coverBitmap);
                                }
                            }
                        });
                    }
                }
                if (!getFromThirdCache && coverLoader != null) {
                    coverLoader.putCachedBitmap(bm, path, videoId);
                }
            } else {
                // The default cover is shown only if the view still points at this key.
                if (defaultCover != 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (buildKey(path, videoId)
                                    .equals(buildKey(videoPath, VideoCoverImageView.this.videoId))) {
                                setImageResource(defaultCover);
                            }
                        }
                    });
                }
                Log.w(logTag, "fail to get video cover. video path=" + path
                        + " video id=" + videoId);
            }
            // Removed last, after any post, so onAttachedToWindow keeps skipping this key until
            // the task is done.
            pendingKeys.remove(buildKey(path, videoId));
        }
    }
}
