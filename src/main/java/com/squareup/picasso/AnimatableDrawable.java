/*
 * Abstract Drawable that can be started and stopped, takes a loop count, and reports whether it
 * has been decoded.
 */
package com.squareup.picasso;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatableDrawable extends Drawable implements Animatable {

    public abstract void setLoopCount(int loopCount);

    public abstract boolean isDecoded();
}
