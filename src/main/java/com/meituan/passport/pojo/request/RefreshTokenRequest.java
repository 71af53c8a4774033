package com.meituan.passport.pojo.request;

/**
 * 刷新 token 的表单参数（token 放在请求头中）
 */
public class RefreshTokenRequest extends RequestParams {
}
