/*
 * Puts Glide behind a small builder. load, loadUrl or loadResource capture a source, chained
 * setters record options on a Request, and into turns them into one Glide request on a single
 * app-wide RequestManager. That manager is built lazily on first use and is never paused or
 * cleared, so requests keep running no matter which screen started them. Unset options (0, -1 or
 * null) leave Glide's defaults in place, and only circle shapes get a custom bitmap
 * transformation.
 */
package com.sankuai.xm.integration.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sankuai.xm.integration.imageloader.shape.CircleShape;
import com.sankuai.xm.integration.imageloader.shape.ImageShape;
import com.sankuai.xm.integration.imageloader.utils.ResourceUriUtils;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * Loads images (urls, uris, files, resources) into image views with Glide: placeholder, error image,
 * size, scale type, shape and animated gifs.
 */
public class ImageLoader {
    /**
     * Created once by requests and kept for the life of the process.
     */
    private static RequestManager sRequests;

    /**
     * The app-wide request manager: it runs for the whole life of the app, like Glide's one for the
     * application context.
     */
    private static synchronized RequestManager requests(Context context) {
        // The lazy init is synchronized, so concurrent first loads still share one manager. Using
        // the application context keeps the manager from holding on to any activity.
        if (sRequests == null) {
            sRequests = new RequestManager(context.getApplicationContext(), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // Starts each listener at once and never sends stop or destroy, so no request
                    // is ever paused by a screen going away.
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    // No child managers, so there is no tree of request managers to pause
                    // together.
                    return Collections.emptySet();
                }
            });
        }
        return sRequests;
    }

    public static Request load(Object source) {
        return new Request(source);
    }

    public static Request loadUrl(String url) {
        return load(url);
    }

    /**
     * The resource id is turned into a Uri here, so into takes its Uri branch.
     */
    public static Request loadResource(Context context, int res) {
        return load(ResourceUriUtils.resourceToUri(context, res));
    }

    /**
     * One load, set up before {@link #into}.
     */
    public static class Request {
        private final Object source;
        /**
         * 0 for placeholder and error means none is set.
         */
        private int placeholder;
        private int error;
        private int width;
        private int height;
        /**
         * -1 means no scale type was chosen, so into applies neither centerCrop nor fitCenter.
         */
        private int scaleType = -1;
        private ImageShape shape;
        private boolean gif;
        private boolean autoPlay = true;
        /**
         * Used as Glide's maximum loop count for gifs; -1 is Glide's loop-forever value.
         */
        private int loopCount = -1;

        Request(Object source) {
            this.source = source;
        }

        public Request placeholder(int res) {
            placeholder = res;
            return this;
        }

        public Request error(int res) {
            error = res;
            return this;
        }

        /**
         * Applied only when both sizes are positive; otherwise Glide sizes the image from the
         * view.
         */
        public Request size(int w, int h) {
            width = w;
            height = h;
            return this;
        }

        public Request scaleType(int type) {
            scaleType = type;
            return this;
        }

        public Request shape(ImageShape s) {
            shape = s;
            return this;
        }

        public Request asGif() {
            gif = true;
            return this;
        }

        public Request autoPlay(boolean play) {
            autoPlay = play;
            return this;
        }

        public Request loopCount(int count) {
            loopCount = count;
            return this;
        }

        /**
         * setMode, setShape, setPlaceholder and setError are other names that record the same
         * options.
         */
        public Request setMode(int type) {
            return scaleType(type);
        }

        public Request setShape(ImageShape s) {
            return shape(s);
        }

        public Request setPlaceholder(int res) {
            return placeholder(res);
        }

        public Request setError(int res) {
            return error(res);
        }

        /** Loads into the view when it is an ImageView; other views are left as they are. */
        public void into(android.view.View view) {
            if (view instanceof ImageView) {
                into((ImageView) view);
            }
        }

        public void into(ImageView view) {
            if (view == null) {
                return;
            }
            Context context = view.getContext();
            DrawableRequestBuilder<?> builder;
            // Dispatch by source type: Uri, File and Integer get typed loads, with an Integer
            // taken as a resource id. Anything else goes through String.valueOf, and a null source
            // stays null.
            if (source instanceof Uri) {
                builder = requests(context).load((Uri) source);
            } else if (source instanceof File) {
                builder = requests(context).load((File) source);
            } else if (source instanceof Integer) {
                builder = requests(context).load((Integer) source);
            } else {
                builder = requests(context).load(source == null ? null : String.valueOf(source));
            }
            if (placeholder != 0) {
                builder = builder.placeholder(placeholder);
            }
            if (error != 0) {
                builder = builder.error(error);
            }
            if (width > 0 && height > 0) {
                builder = builder.override(width, height);
            }
            // Only CENTER_CROP and FIT_CENTER map to Glide calls; any other value applies no scale
            // transformation.
            if (scaleType == ImageScaleType.CENTER_CROP) {
                builder = builder.centerCrop();
            } else if (scaleType == ImageScaleType.FIT_CENTER) {
                builder = builder.fitCenter();
            }
            // Only CircleShape is honoured; other ImageShape types load unshaped.
            if (shape instanceof CircleShape) {
                builder = builder.bitmapTransform(new CircleTransformation(context));
            }
            if (gif) {
                // The gif target plays up to loopCount loops. This path keeps Glide's default
                // animation, unlike the dontAnimate path below.
                builder.into(new GlideDrawableImageViewTarget(view, loopCount) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // super starts the animation, so the stop has to come after it to leave
                        // the gif still.
                        if (!autoPlay) {
                            resource.stop();
                        }
                    }
                });
                return;
            }
            // Static images skip the cross-fade and appear at once.
            builder.dontAnimate().into(view);
        }
    }

    /**
     * Crops a bitmap to the circle inside it.
     */
    static class CircleTransformation extends BitmapTransformation {
        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Center-square crop. Example: for a 200x100 bitmap, size is 100, x is 50 and y is 0,
            // which keeps the middle square.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // A pooled bitmap is tried first; the pool returns null when it has none of that size
            // and config.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            // The radius is half the square's side. With CLAMP, the shader paints the square's own
            // pixels inside the circle.
            float r = size / 2f;
            new Canvas(result).drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide mixes this id into its cache keys, so it must stay stable and differ from
            // every other transformation's id.
            return "xm.circle";
        }
    }
}
