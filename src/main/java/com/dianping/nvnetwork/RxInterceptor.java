package com.dianping.nvnetwork;

import rx.Observable;

/**
 * Intercepts a request of the NV network service: it may change the request, answer it, or pass it on through the
 * chain and map the response.
 */
public interface RxInterceptor {

    Observable<Response> intercept(Chain chain);

    /**
     * The interceptor chain.
     */
    interface Chain {
        Request request();

        /**
         * Passes the request on to the next interceptor, or to the network after the last one.
         */
        Observable<Response> proceed(Request request);
    }
}
