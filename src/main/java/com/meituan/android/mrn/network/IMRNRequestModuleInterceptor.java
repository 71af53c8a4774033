package com.meituan.android.mrn.network;

import com.meituan.android.mrn.module.utils.RequestCallback;

import org.json.JSONObject;

/**
 * An interceptor of the MRN request module: answers a request itself, or passes it on along the
 * chain.
 */
public interface IMRNRequestModuleInterceptor {

    void intercept(Chain chain, RequestCallback callback);

    /**
     * One request on its way through the interceptors to the requester.
     */
    interface Chain {

        /**
         * The request module function called ("request" or "mapi").
         */
        String getMethod();

        /**
         * The request config: baseURL, url, method, params, headers.
         */
        JSONObject getParams();

        JSONObject getRequest();

        /**
         * Hands the request to the next interceptor, or to the requester after the last one.
         */
        void proceed(JSONObject request, RequestCallback callback);
    }
}
