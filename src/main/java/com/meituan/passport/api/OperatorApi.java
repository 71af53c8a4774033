package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * 运营商一键登录api接口
 */
public interface OperatorApi {
    /**
     * 调用运营商一键登录
     *
     * @param oneKeyLoginRequest 一键登录请求
     * @return 登录返回
     */
    @POST(value = "/app/user/v1/auth/login")
    Observable<User> oneKeyLogin(@Body OneKeyLoginRequest oneKeyLoginRequest);

}
