/*
 * Collects the options of one image load in mutable fields and reads them only when into or fetch
 * runs, so the chained setters must come first. load() starts a Glide request for the model.
 * apply() copies the options onto that request, wraps the listener and records the start time in
 * Picasso.loadStarts. An ImageView is filled by Glide itself. A DrawableTarget gets each result
 * wrapped in a PicassoDrawable, and a bitmap Target gets the decoded Bitmap, each with a source
 * from from().
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

import java.io.File;

/**
 * Builds one load (the request creator): cache strategy, placeholder, error image, size and listener, then loads
 * into an ImageView, a drawable target or a bitmap target.
 */
public class RequestCreator {

    private final Picasso picasso;
    private final Object model;
    /**
     * Null means unset, and Glide's own default strategy stays in force.
     */
    private DiskCacheStrategy diskCacheStrategy;
    /**
     * Zero, the default, means no placeholder, and apply passes it on only when nonzero.
     */
    private int placeholderResId;
    private int errorResId;
    /**
     * Width and height are used for the override only when both are positive; otherwise the view's
     * size or SIZE_ORIGINAL decides.
     */
    private int width;
    private int height;
    private boolean asGif;
    private RequestListener<Object, ? extends Drawable> requestListener;

    RequestCreator(Picasso picasso, Object model) {
        this.picasso = picasso;
        this.model = model;
    }

    public RequestCreator diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    /**
     * Placeholder shown while loading.
     */
    public RequestCreator placeholder(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    /**
     * Image shown when the load fails.
     */
    public RequestCreator error(int resId) {
        this.errorResId = resId;
        return this;
    }

    /**
     * Loads at this size.
     */
    public RequestCreator resize(int targetWidth, int targetHeight) {
        this.width = targetWidth;
        this.height = targetHeight;
        return this;
    }

    /**
     * Decodes the image as an animated GIF.
     */
    public RequestCreator asGif() {
        this.asGif = true;
        return this;
    }

    public RequestCreator listener(RequestListener<Object, ? extends Drawable> listener) {
        this.requestListener = listener;
        return this;
    }

    private DrawableTypeRequest<Object> load() {
        return Picasso.requestManager().load(model);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <R> void apply(GenericRequestBuilder builder) {
        if (diskCacheStrategy != null) {
            // Maps the constant by name, so each constant of the local enum needs a Glide constant
            // of the same name, or valueOf throws IllegalArgumentException.
            builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.valueOf(diskCacheStrategy.name()));
        }
        if (placeholderResId != 0) {
            builder.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            builder.error(errorResId);
        }
        // A half-set size such as 100x0 is ignored entirely here rather than applied to one axis.
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }
        // String.valueOf turns a null model into the text "null" instead of throwing; the caller's
        // listener may also be null.
        InternalRequestListener internal = new InternalRequestListener(null, String.valueOf(model), null);
        internal.setRequestListener(requestListener);
        builder.listener(internal);
        // Null models get no entry; the start time is wall-clock milliseconds keyed by the model
        // object.
        if (model != null) {
            Picasso.loadStarts.put(model, System.currentTimeMillis());
        }
    }

    private static Picasso.LoadedFrom from(Object model, boolean fromMemory) {
        if (fromMemory) {
            return Picasso.LoadedFrom.MEMORY;
        }
        if (model instanceof String && ((String) model).startsWith("http")) {
            return Picasso.LoadedFrom.NETWORK;
        }
        // A Uri with no scheme yields null, which String.valueOf turns into "null". That does not
        // start with "http", so it falls through to DISK.
        if (model instanceof Uri && String.valueOf(((Uri) model).getScheme()).startsWith("http")) {
            return Picasso.LoadedFrom.NETWORK;
        }
        return Picasso.LoadedFrom.DISK;
    }

    /**
     * Loads into the view.
     */
    @SuppressWarnings("rawtypes")
    public void into(ImageView view) {
        if (view == null) {
            return;
        }
        // Clears any earlier request on the view so a late result cannot land, then shows the
        // error image directly without starting a load.
        if (model == null) {
            Glide.clear(view);
            if (errorResId != 0) {
                view.setImageResource(errorResId);
            }
            return;
        }
        // asGif affects only this method and fetch; the drawable target loads with plain load()
        // and the bitmap target with asBitmap().
        GenericRequestBuilder builder = asGif ? load().asGif() : load();
        apply(builder);
        builder.into(view);
    }

    /**
     * Loads without a target (fetch): the image lands in the caches and the listener gets the result.
     */
    @SuppressWarnings("rawtypes")
    public void fetch() {
        if (model == null) {
            return;
        }
        GenericRequestBuilder builder = asGif ? load().asGif() : load();
        apply(builder);
        // Falls back per axis, unlike apply: after resize(200, 0) the preload asks for 200 by
        // SIZE_ORIGINAL, while apply sets no override.
        builder.preload(width > 0 ? width : SimpleTarget.SIZE_ORIGINAL, height > 0 ? height : SimpleTarget.SIZE_ORIGINAL);
    }

    /**
     * Loads into a drawable target.
     */
    public void into(final DrawableTarget target) {
        if (target == null) {
            return;
        }
        DrawableTypeRequest<Object> builder = load();
        apply(builder);
        builder.into(new BaseTarget<GlideDrawable>() {
            @Override
            public void getSize(final SizeReadyCallback cb) {
                // An explicit resize wins; otherwise the load waits until the target reports its
                // size through the callback.
                if (width > 0 && height > 0) {
                    cb.onSizeReady(width, height);
                    return;
                }
                target.getSize(new SizeCallback() {
                    @Override
                    public void onSizeReady(int w, int h) {
                        cb.onSizeReady(w, h);
                    }
                });
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // Each result gets a new wrapper, which takes over the resource's drawable
                // callback.
                target.onResourceReady(new PicassoDrawable(resource), from(model, false));
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                target.onLoadFailed(e, errorDrawable);
            }
        });
    }

    /**
     * Loads the bitmap into a target.
     */
    public void into(final Target target) {
        if (target == null) {
            return;
        }
        GenericRequestBuilder builder = load().asBitmap();
        apply(builder);
        // The same per-axis fallback as fetch sets the target size.
        builder.into(new SimpleTarget<Bitmap>(width > 0 ? width : SimpleTarget.SIZE_ORIGINAL,
                height > 0 ? height : SimpleTarget.SIZE_ORIGINAL) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                target.onPrepareLoad(placeholder);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                target.onBitmapLoaded(resource, from(model, false));
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The exception is dropped; the bitmap target learns only of the error drawable.
                target.onBitmapFailed(errorDrawable);
            }
        });
    }
}
