package com.squareup.picasso;

/**
 * A bitmap load target: the callbacks of BitmapLoadCallback under the name the callers use.
 */
public interface Target extends BitmapLoadCallback {
}
