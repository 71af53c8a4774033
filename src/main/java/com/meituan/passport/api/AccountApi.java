/*
 * Declares the account endpoints used by the login flow, served from the base URL its factory
 * picks. The two Observable methods wrap results in Response so callers such as RequestLoader can
 * check the HTTP status before using the body.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaResult;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * 账号接口：发送验证码、验证码登录、刷新 token
 */
public interface AccountApi {

    /**
     * Sent as a serialized request body, not form fields.
     */
    @POST(value = "/app/user/v1/auth/sendCode")
    Observable<Response<YodaResult>> requestSmsCode(@Body SendVerifyCodeRequest request);

    /**
     * Every map entry becomes a form field, so any extra parameters go in the same map.
     */
    @FormUrlEncoded
    @POST(value = "/app/user/v1/auth/smsLogin")
    Observable<Response<User>> smsLogin(@FieldMap Map<String, Object> fields);

    /**
     * Returns a plain Call rather than an Observable, so the caller decides when to execute or
     * enqueue it; both tokens travel as headers.
     */
    @FormUrlEncoded
    @POST(value = "/app/user/v1/auth/refreshToken")
    Call<Result> refeshToken(@FieldMap Map<String, Object> fields, @Header("token") String token, @Header("egtToken") String egtToken);
}
