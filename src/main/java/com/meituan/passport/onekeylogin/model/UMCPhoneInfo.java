/*
 * Plain holder for a single securityphone string, with a toString that prints it.
 */
package com.meituan.passport.onekeylogin.model;

public class UMCPhoneInfo {
    public String securityphone;


    @Override
    public String toString() {
        return "UMCPhoneInfo{" +
                "securityphone='" + securityphone + '\'' +
                '}';
    }
}
