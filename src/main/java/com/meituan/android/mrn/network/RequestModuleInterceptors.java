/*
 * Runs an MRN request through a chain of interceptors, built afresh for each call from the
 * registered providers, and then hands it to the mapi or HTTP requester. Each RealChain holds one
 * position, and proceed calls the interceptor at that position with a chain one step further on.
 * An interceptor continues the request by calling proceed, possibly with a changed request, or
 * ends it by answering the callback itself.
 */
package com.meituan.android.mrn.network;

import android.content.Context;

import com.meituan.android.mrn.module.utils.RequestCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MRN request module: runs a request through the registered interceptors (the channel's, then
 * the general ones) and then through the requester.
 */
public final class RequestModuleInterceptors {

    /**
     * Providers stay in registration order, and that order sets the order of the chain.
     */
    private static final List<IMRNRequestModuleInterceptors> registered = new CopyOnWriteArrayList<>();

    private RequestModuleInterceptors() {
    }

    public static void register(IMRNRequestModuleInterceptors interceptors) {
        // Null and an already registered provider (by equals) are ignored.
        if (interceptors != null && !registered.contains(interceptors)) {
            registered.add(interceptors);
        }
    }

    /**
     * Sends a request of the given channel (business); method is "mapi" or "request".
     */
    public static void request(Context context, String channel, String method, JSONObject params, RequestCallback callback) {
        // Order is per provider: each provider's interceptor for this channel comes before its
        // general ones. Providers P1 and P2 give P1's channel interceptor, P1's general ones, then
        // P2's channel interceptor and P2's general ones.
        List<IMRNRequestModuleInterceptor> chain = new ArrayList<>();
        for (IMRNRequestModuleInterceptors item : registered) {
            Map<String, IMRNRequestModuleInterceptor> byChannel = item.getRequestModuleInterceptorsByChannel();
            if (byChannel != null && byChannel.get(channel) != null) {
                chain.add(byChannel.get(channel));
            }
            Collection<IMRNRequestModuleInterceptor> all = item.getRequestModuleInterceptors();
            if (all != null) {
                chain.addAll(all);
            }
        }
        // The chain starts at index 0, with params as the request.
        new RealChain(context, chain, 0, method, params).proceed(params, callback);
    }

    private static final class RealChain implements IMRNRequestModuleInterceptor.Chain {
        private final Context context;
        private final List<IMRNRequestModuleInterceptor> interceptors;
        /**
         * The position of the next interceptor to call; it equals the list size once every
         * interceptor has passed the request on.
         */
        private final int index;
        private final String method;
        /**
         * The request this chain was handed; getParams and getRequest both return it.
         */
        private final JSONObject request;

        RealChain(Context context, List<IMRNRequestModuleInterceptor> interceptors, int index, String method, JSONObject request) {
            this.context = context;
            this.interceptors = interceptors;
            this.index = index;
            this.method = method;
            this.request = request;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public JSONObject getParams() {
            return request;
        }

        @Override
        public JSONObject getRequest() {
            return request;
        }

        @Override
        public void proceed(JSONObject nextRequest, RequestCallback callback) {
            // With no interceptors, the first proceed goes straight to a requester.
            if (index < interceptors.size()) {
                interceptors.get(index).intercept(new RealChain(context, interceptors, index + 1, method, nextRequest), callback);
            } else if ("mapi".equals(method)) {
                new MapiRequester(context).request(nextRequest, callback);
            } else {
                new HttpRequester(context).request(nextRequest, callback);
            }
        }
    }
}
