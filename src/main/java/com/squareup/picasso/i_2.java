package com.squareup.picasso;

/**
 * The global image data reporter set through Picasso.n: the callbacks of ImageDataReporter.
 */
public interface i_2 extends ImageDataReporter {
}
