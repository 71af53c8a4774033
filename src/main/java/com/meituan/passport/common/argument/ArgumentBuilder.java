/*
 * Collects login page arguments in a private Bundle through chained setters. build() hands out a
 * copy, so setters called later leave bundles already returned unchanged. The key constants are
 * package-visible so that ArgumentReader reads the same names.
 */
package com.meituan.passport.common.argument;

import android.os.Bundle;

/**
 * 构建登录页面的 Arguments：手机号、国家码、登录 token
 */
public class ArgumentBuilder {
    static final String KEY_NUMBER = "passport_number";
    static final String KEY_COUNTRY_CODE = "passport_country_code";
    static final String KEY_LOGIN_TOKEN = "passport_login_token";
    /**
     * No setter writes this key; it gets into the bundle only through fromBundle.
     */
    static final String KEY_EXTRA = "passport_extra";

    private final Bundle bundle = new Bundle();

    /**
     * putAll overwrites keys already present, so calling it after a setter replaces that value,
     * while setters called afterwards win over the copied source.
     */
    public ArgumentBuilder fromBundle(Bundle source) {
        if (source != null) {
            bundle.putAll(source);
        }
        return this;
    }

    public ArgumentBuilder setMobile(String number) {
        bundle.putString(KEY_NUMBER, number);
        return this;
    }

    public ArgumentBuilder setCountryCode(String countryCode) {
        bundle.putString(KEY_COUNTRY_CODE, countryCode);
        return this;
    }

    public ArgumentBuilder putLoginToken(String loginToken) {
        bundle.putString(KEY_LOGIN_TOKEN, loginToken);
        return this;
    }

    /**
     * Same as putLoginToken; both write KEY_LOGIN_TOKEN.
     */
    public ArgumentBuilder withToken(String loginToken) {
        return putLoginToken(loginToken);
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}
