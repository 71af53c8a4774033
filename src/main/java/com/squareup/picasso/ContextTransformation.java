package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ContextTransformation implements Transformation {

    /**
     * Both stay 0 until setSize is called.
     */
    public int width;
    public int height;
    /**
     * The application context
     */
    public Context context;

    /**
     * Creates the transformation
     *
     * @param context The context
     */
    public ContextTransformation(Context context) {
        // Keeps only the application context, so the transformation does not hold the caller's
        // context; a null context throws here.
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the size of the transformation
     *
     * @param width  The new width
     * @param height The new height
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Obtains a bitmap of the given size and config
     *
     * @param w   PixelWidth
     * @param h   PixelHeight
     * @param cfg Config
     * @return The obtained bitmap
     */
    public Bitmap obtainBitmap(int w, int h, Bitmap.Config cfg) {
        return com.bumptech.glide.n.e().d(w, h, cfg);
    }
}
