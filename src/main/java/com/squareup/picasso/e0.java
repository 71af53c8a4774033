package com.squareup.picasso;

/**
 * Size callback of a drawable target (u): a is onSizeReady.
 */
public interface e0 extends SizeCallback {

    default void a(int width, int height) {
        onSizeReady(width, height);
    }
}
