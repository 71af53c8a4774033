package com.sankuai.android.share.keymodule.redirectURL.redirect;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

/**
 * The short-link host's redirect API: the share id, link and channel as a JSON body.
 */
interface ShareRedirectRetrofitService {

    @POST("share/redirect")
    Call<ShareRedirectBean> getShareRedirectUrl(@Body Map<String, Object> params);
}
