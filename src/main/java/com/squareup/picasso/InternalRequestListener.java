/*
 * Fans out each request outcome to up to four listeners in a fixed order: the
 * MtPicassoRequestListener from the constructor, the crash-report listener,
 * Picasso.globalRequestListener, and last a RequestListener set through setRequestListener. Only
 * that last listener's answer is returned, so it alone decides whether the event counts as
 * handled; when none is set the result is false. For the first listener the target is reduced to
 * its View, and on errors the constructor's name is passed along.
 */
package com.squareup.picasso;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;

class InternalRequestListener<T, R> implements com.bumptech.glide.request.RequestListener<T, R> {

    private com.bumptech.glide.request.RequestListener<T, R> crashReportRequestLister;
    /**
     * Starts null; only setRequestListener assigns it.
     */
    private RequestListener<T, R> requestListener;
    private MtPicassoRequestListener<T, R> mtPicassoRequestListener;

    public InternalRequestListener(MtPicassoRequestListener<T, R> requestListener,String name, com.bumptech.glide.request.RequestListener<T, R> crashReportRequestLister) {
        this.mtPicassoRequestListener = requestListener;
        this.name = name;
        this.crashReportRequestLister = crashReportRequestLister;
    }

    private String name;

    @Override
    public boolean onException(Exception e, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFirstResource) {
        if (mtPicassoRequestListener != null) {
            View view = null;
            // A target that is not a ViewTarget gives the listener a null view instead of failing
            // the cast.
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            mtPicassoRequestListener.onException(e, model, view, name, isFirstResource);
        }
        if (crashReportRequestLister != null) {
            crashReportRequestLister.onException(e, model, target, isFirstResource);
        }
        // Called without a null check, so Picasso.globalRequestListener must be set before any
        // request reports an outcome.
        Picasso.globalRequestListener.onException(e, model, target, isFirstResource);
        return requestListener != null ? requestListener.onException(e, model, isFirstResource) : false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
        if (mtPicassoRequestListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            mtPicassoRequestListener.onResourceReady(resource, model, view, isFromMemoryCache, isFirstResource);
        }
        if (crashReportRequestLister != null) {
            crashReportRequestLister.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
        }
        Picasso.globalRequestListener.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
        return requestListener != null ? requestListener.onResourceReady(resource, model, isFromMemoryCache, isFirstResource) : false;
    }

    public void setRequestListener(RequestListener<T, R> requestListener) {
        this.requestListener = requestListener;
    }
}
