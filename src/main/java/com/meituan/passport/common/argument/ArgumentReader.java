/*
 * Reads the page arguments stored under ArgumentBuilder's keys. Each getter returns null when its
 * key is missing. Paired methods such as getToken and getLoginToken return the same value.
 */
package com.meituan.passport.common.argument;

import android.os.Bundle;

/**
 * 读取 ArgumentBuilder 写入的页面参数
 */
public class ArgumentReader {
    private final Bundle bundle;

    public ArgumentReader(Bundle bundle) {
        // A null bundle becomes an empty one, so every getter returns null instead of throwing.
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getLoginToken() {
        return bundle.getString(ArgumentBuilder.KEY_LOGIN_TOKEN);
    }

    public String getToken() {
        return getLoginToken();
    }

    public String getNumber() {
        return bundle.getString(ArgumentBuilder.KEY_NUMBER);
    }

    public String getPhoneNumber() {
        return getNumber();
    }

    public String getCountryCode() {
        return bundle.getString(ArgumentBuilder.KEY_COUNTRY_CODE);
    }

    public String getExtraArgument() {
        return bundle.getString(ArgumentBuilder.KEY_EXTRA);
    }

    public String getExtra() {
        return getExtraArgument();
    }
}
