package com.squareup.picasso;

/**
 * Listener of one load. Returning true means the listener has handled the result itself, so the target is not
 * updated.
 */
public interface RequestListener<T, R> {

    boolean onException(Exception e, T model, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, boolean isFromMemoryCache, boolean isFirstResource);
}
