// Stand-in for the China Unicom one-key login SDK: a success result (a = op token, b = access token, c = operator, d = masked number).
package com.ztuni;

public class a_2 {
    public String a;
    public String b;
    public String c;
    public String d;
}
