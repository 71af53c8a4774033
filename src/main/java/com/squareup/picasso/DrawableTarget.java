package com.squareup.picasso;

import android.graphics.drawable.Drawable;

/**
 * A drawable load target. By default it asks for the image at its original size and ignores failures.
 */
public abstract class DrawableTarget {

    public void getSize(SizeCallback cb) {
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public abstract void onResourceReady(PicassoDrawable resource, Picasso.LoadedFrom from);

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }
}
