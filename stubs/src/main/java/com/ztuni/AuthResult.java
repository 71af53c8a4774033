// Stand-in for the China Unicom one-key login SDK: a success result.
package com.ztuni;

public class AuthResult {
    public String opToken;
    public String accessToken;
    public String operator;
    public String maskedNumber;
}
