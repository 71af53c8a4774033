/*
 * Adds opToken and operator strings to the inherited access token and unique id.
 */
package com.meituan.passport.onekeylogin.model;

public class UnicomLoginInfo extends UMCLoginInfo {
    public String opToken;
    public String operator;
}
