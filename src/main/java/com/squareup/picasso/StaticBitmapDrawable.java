/*
 * AnimatableDrawable subtype that exposes a Bitmap through getBitmap.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

public abstract class StaticBitmapDrawable extends AnimatableDrawable {

    public abstract Bitmap getBitmap();
}
