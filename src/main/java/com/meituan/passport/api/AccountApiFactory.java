/*
 * Supplies AbsApiFactory with the AccountApi interface and a base URL chosen by environment;
 * getInstance creates one factory on its first call.
 */
package com.meituan.passport.api;

public class AccountApiFactory extends AbsApiFactory<AccountApi> {

    private static AccountApiFactory instance;

    public static AccountApiFactory getInstance() {
        if (instance == null) {
            instance = new AccountApiFactory();
        }
        return instance;
    }

    @Override
    public Class<AccountApi> getApiClass() {
        return AccountApi.class;
    }

    @Override
    public String getBaseUrl(int environment) {
        // 返回不同环境的地址
        switch (environment) {
            // Environments 2 and 3 both select the pre address; every other value, including
            // unknown ones, selects the online address.
            case 3:
                return BASE_URL_PRE;
            case 2:
                return BASE_URL_PRE;
            default:
                return BASE_URL_ONLINE;
        }
    }

    // 线上环境
    private static final String BASE_URL_ONLINE = "https://api.example";
    // 测试环境
    private static final String BASE_URL_PRE = "http://api-test.example";
}
