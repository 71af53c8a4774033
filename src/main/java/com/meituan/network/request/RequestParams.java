package com.meituan.network.request;

import com.sankuai.meituan.retrofit2.u;

import java.util.List;

/**
 * Mutable holder with public fields; unset ones stay null or false.
 */
public class RequestParams {

    public List<u> interceptors;
    public String baseUrl;
    public String path;


    public boolean retryOnFailure;
    public boolean cacheEnabled;


}
