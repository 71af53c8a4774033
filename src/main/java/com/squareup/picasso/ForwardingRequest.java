/*
 * Wraps another com.bumptech.glide.request.c_2 and passes every call straight through to it,
 * adding no behaviour of its own. The delegate is a public field, so a caller can keep holding
 * this wrapper while the request it points to is replaced.
 */
package com.squareup.picasso;

public final class ForwardingRequest implements com.bumptech.glide.request.c_2 {

    /**
     * The delegate.
     */
    public com.bumptech.glide.request.c_2 delegate;

    /**
     * Create a new forwarding request.
     *
     * @param delegate The request to delegate to.
     */
    public ForwardingRequest(com.bumptech.glide.request.c_2 delegate) {
        // The delegate is not checked for null here; if it is null, every forwarded call throws
        // NullPointerException.
        super();
        this.delegate = delegate;
    }

    @Override
    public void b(LoadMetrics loadMetrics) {
        // The LoadMetrics reaches the delegate unchanged.
        delegate.b(loadMetrics);
    }

    @Override
    public void clear() {
        delegate.clear();

    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public boolean d() {
        return delegate.d();
    }

    @Override
    public void recycle() {
        delegate.recycle();

    }

    @Override
    public void f() {
        delegate.f();
    }

    @Override
    public boolean isRunning() {
        return delegate.isRunning();
    }

    @Override
    public boolean isComplete() {
        return delegate.isComplete();
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

}
