/*
 * Mutable holder for one request's settings: interceptor list, base URL and path, retry and cache
 * flags.
 */
package com.meituan.network.request;

import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;

public class RequestParams {

    public List<Interceptor> interceptors;
    public String baseUrl;
    public String path;


    public boolean retryOnFailure;
    public boolean cacheEnabled;


}
