/*
 * Adapts a Glide drawable to the AnimatableDrawable that drawable targets receive. Drawing,
 * sizing, alpha, color filter, loop count and animation calls are all forwarded to the wrapped
 * drawable. The wrapper registers itself as that drawable's callback, so the inner drawable's
 * invalidate and schedule requests are re-issued on the wrapper and reach whatever host the
 * wrapper is attached to.
 */
package com.squareup.picasso;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * The image drawable that drawable targets receive: it shows and animates the decoded drawable of the load.
 */
public class PicassoDrawable extends AnimatableDrawable implements Drawable.Callback {

    private final GlideDrawable drawable;

    PicassoDrawable(GlideDrawable drawable) {
        this.drawable = drawable;
        // Replaces any earlier callback of the wrapped drawable. From here on, its frame and
        // invalidate requests arrive in the three Callback methods at the end of this class.
        drawable.setCallback(this);
    }

    @Override
    public void setLoopCount(int loopCount) {
        drawable.setLoopCount(loopCount);
    }

    @Override
    public boolean isDecoded() {
        // Always true: in the shown code a wrapper is built only in onResourceReady, after the
        // load has already produced the drawable.
        return true;
    }

    @Override
    public void start() {
        drawable.start();
    }

    @Override
    public void stop() {
        drawable.stop();
    }

    @Override
    public boolean isRunning() {
        return drawable.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Bounds reach the inner drawable only through this hook, so callers must size the
        // wrapper; sizing the inner drawable directly would be overwritten on the next bounds
        // change.
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The who argument is ignored, since the wrapped drawable is the only one that registers
        // this callback.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
