/*
 * Shows an AnimatableDrawable by calling setImageDrawable on a and keeps it running with the host
 * lifecycle: each shown drawable is stored, given the loop count from the constructor and started,
 * and onStart and onStop restart or stop that stored drawable. Failed loads show the error
 * drawable instead.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PicassoImageViewTarget extends com.bumptech.glide.request.target.e_2<AnimatableDrawable> {
    public AnimatableDrawable resource;
    public int duration;

    public PicassoImageViewTarget(ImageView view, int duration) {
        super(view);
        this.duration = duration;
    }

    public void showResource(AnimatableDrawable resource, com.bumptech.glide.request.animation.e_2<? super AnimatableDrawable> animation) {
        // Only undecoded drawables are wrapped in j_2 with the width of a, and only when the
        // width-to-height ratios of a and of the image both lie within 0.05 of 1; a 100x103 size
        // (0.97) and a 200x200 image qualify, while 100x110 (0.91) does not.
        if (!resource.isDecoded()) {
            float viewScale = (float) a.getWidth() / a.getHeight();
            float imageScale = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
            // view and image are both close to square
            if (Math.abs(viewScale - 1f) <= 0.05f && Math.abs(imageScale - 1f) <= 0.05f) {
                resource = new com.bumptech.glide.request.target.j_2(resource, a.getWidth());
            }
        }

        // The drawable is set through f unless an animation is given and its a call returns true.
        if (animation == null || !animation.a(resource, this)) {
            f(resource);
        }
        this.resource = resource;
        resource.setLoopCount(duration);
        resource.start();
    }

    @Override
    public void onStart() {
        if (resource != null) {
            resource.start();
        }
    }

    @Override
    public void onStop() {
        if (resource != null) {
            resource.stop();
        }
    }

    @Override
    public void onResourceReady(AnimatableDrawable resource, com.bumptech.glide.request.animation.e_2<? super AnimatableDrawable> animation) {
        showResource(resource, animation);
    }

    public void showDrawable(Drawable drawable) {
        a.setImageDrawable(drawable);
    }

    @Override
    public void f(AnimatableDrawable resource) {
        a.setImageDrawable(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        showDrawable(errorDrawable);
    }

}
