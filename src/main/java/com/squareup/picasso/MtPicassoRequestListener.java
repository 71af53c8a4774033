package com.squareup.picasso;

import android.view.View;

/**
 * Listener of one load that is also told the view it was loaded into and the name of the request.
 */
public interface MtPicassoRequestListener<T, R> {

    void onException(Exception e, T model, View view, String name, boolean isFirstResource);

    void onResourceReady(R resource, T model, View view, boolean isFromMemoryCache, boolean isFirstResource);
}
