/*
 * Plain holder for an access token and unique id; toString prints both values in full.
 */
package com.meituan.passport.onekeylogin.model;

public class UMCLoginInfo {
    public String accessToken;
    public String uniqueId;


    @Override
    public String toString() {
        return "UMCLoginInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                '}';
    }
}
