package com.sankuai.android.share.keymodule.shareChannel.password.request;

import com.sankuai.android.share.keymodule.shareChannel.password.bean.PasswordBean;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

/**
 * The share server's password API: the share's parameters as a JSON body.
 */
interface PasswordRetrofitService {

    @POST("share/password")
    Call<PasswordBean> getPassword(@Body Map<String, Object> params);
}
