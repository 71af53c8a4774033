package com.meituan.passport.network.service;

/**
 * 以登录为目的的请求（短信验证码登录、运营商一键登录）
 */
public abstract class LoginRequestService<P, R> extends BaseNetworkRequest<P, R> {
}
