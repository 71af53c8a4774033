/*
 * AnimatableDrawable subtype that also exposes a Bitmap through getBitmap.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

public abstract class GifBitmapDrawable extends AnimatableDrawable {

    public abstract Bitmap getBitmap();
}
