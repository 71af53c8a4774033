package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * transform takes the source bitmap and returns the result, and key names the transformation.
 */
public interface Transformation {
    Bitmap transform(Bitmap source);

    /**
     * Returns a key identifying the transformation.
     */
    String key();
}
