/*
 * Callback for a bitmap load that receives the bitmap with its Picasso.LoadedFrom source, the
 * error drawable, or the placeholder drawable.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface BitmapLoadCallback {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
