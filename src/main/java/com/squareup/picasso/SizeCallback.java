package com.squareup.picasso;

/**
 * Receives the size at which an image should be loaded.
 */
public interface SizeCallback {

    /**
     * Called when the width and height have been determined.
     *
     * @param width  A pixel width to use.
     * @param height A pixel height to use.
     */
    void onSizeReady(int width, int height);
}
