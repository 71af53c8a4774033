package com.meituan.msc.mmpviews.image;

/**
 * An image view that loads only while it is on screen: lists tell it when it shows and hides.
 */
public interface LazyImageView {
    void onVisible();

    void onInvisible();
}
