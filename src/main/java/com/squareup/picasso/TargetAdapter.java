/*
 * Base target whose load callbacks do nothing unless a subclass overrides them, holding a
 * com.bumptech.glide Target assigned through setTarget.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class TargetAdapter {
    public void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }

    public com.bumptech.glide.request.target.Target target;

    public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom loadedFrom) {

    }

    public void onBitmapFailed(Exception errorException, Drawable errorDrawable) {

    }

    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    public void getSize(SizeCallback cb) {
        // Answers at once, on the calling thread, with Integer.MIN_VALUE for both width and
        // height.
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
}
