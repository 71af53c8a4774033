/*
 * Constructor-filled pair of number and country code; both fields stay public and writable.
 */
package com.meituan.passport.pojo;

/**
 * 手机号及其国家码
 */
public class Mobile {
    public String number;
    public String countryCode;

    public Mobile(String number, String countryCode) {
        this.number = number;
        this.countryCode = countryCode;
    }
}
