/*
 * Request body carrying the token for the logout call.
 */
package com.meituan.passport.api;

public class LogoutRequest {
    public String token;
}
