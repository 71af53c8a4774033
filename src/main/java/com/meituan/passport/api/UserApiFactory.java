/*
 * Gives AbsApiFactory the UserApi class and base URLs by environment; the shared factory lives in
 * a holder class, so class initialization creates it once, on first getInstance.
 */
package com.meituan.passport.api;

public class UserApiFactory extends AbsApiFactory<UserApi> {

    @Override
    public Class<UserApi> getApiClass() {
        return UserApi.class;
    }

    @Override
    public String getBaseUrl(int environment) {
        // 返回不同环境的地址
        switch (environment) {
            // As in AccountApiFactory, environments 2 and 3 select the pre address and all others
            // the online address.
            case 3:
                return BASE_URL_PRE;
            case 2:
                return BASE_URL_PRE;
            default:
                return BASE_URL_ONLINE;
        }
    }

    public static UserApiFactory getInstance() {
        return UserApiFactoryHolder.userApiFactory;
    }

    public static final class UserApiFactoryHolder {
        public static final UserApiFactory userApiFactory = new UserApiFactory();

        private UserApiFactoryHolder() {
            // 覆盖默认构造函数
        }
    }

    private static final String BASE_URL_ONLINE = "https://api.example";
    private static final String BASE_URL_PRE = "http://api-test.example";
}
