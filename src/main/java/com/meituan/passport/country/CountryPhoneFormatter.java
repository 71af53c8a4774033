/*
 * Returns a display form of a phone number for one country code.
 */
package com.meituan.passport.country;

import android.text.TextUtils;

/**
 * 按国家码格式化手机号展示：中国大陆 3-4-4 分组，其他原样
 */
public class CountryPhoneFormatter {
    private final int countryCode;

    private CountryPhoneFormatter(int countryCode) {
        this.countryCode = countryCode;
    }

    public static CountryPhoneFormatter forCountryCode(int countryCode) {
        return new CountryPhoneFormatter(countryCode);
    }

    public String format(String number) {
        // Only code 86 with exactly 11 digits is grouped, e.g. "13812345678" becomes "138 1234
        // 5678". Other input comes back unchanged, and null becomes "".
        if (TextUtils.isEmpty(number) || countryCode != 86 || number.length() != 11) {
            return number == null ? "" : number;
        }
        return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
    }
}
