/*
 * Produces the OperatorApi client through the inherited create(). It takes its base URL from
 * AccountApiFactory for each environment, so both APIs always point at the same server.
 */
package com.meituan.passport.api;

/**
 * 运营商一键登录接口的工厂，地址与账号接口相同
 */
public class OperatorApiFactory extends AbsApiFactory<OperatorApi> {

    private static OperatorApiFactory instance;

    /**
     * Created on first request and then reused.
     */
    public static OperatorApiFactory getInstance() {
        if (instance == null) {
            instance = new OperatorApiFactory();
        }
        return instance;
    }

    @Override
    public Class<OperatorApi> getApiClass() {
        return OperatorApi.class;
    }

    @Override
    public String getBaseUrl(int environment) {
        return AccountApiFactory.getInstance().getBaseUrl(environment);
    }
}
