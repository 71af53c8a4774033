/*
 * Declares the pre-download list request, posted to a url given on each call.
 */
package com.sankuai.meituan.predownload.impl;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/**
 * 预下载列表请求
 */
public interface PreDownloadService {

    /**
     * The POST has no fixed path, so the url argument is the target; each param entry becomes a
     * form field.
     */
    @FormUrlEncoded
    @POST
    Call<PreDownloadEntity> getPreDownloadList(@Url String url, @FieldMap Map<String, String> param);
}
