// Stand-in for the China Mobile one-key login SDK: the SIM operator ("1" mobile, "2" unicom, "3" telecom, "-1" other).
package com.cmic.sso.sdk.e;

import com.meituan.like.backend.CarrierGateway;

public class j_2 {
    private static final j_2 INSTANCE = new j_2();

    public static j_2 a() {
        return INSTANCE;
    }

    public String b(Object subscription) {
        return CarrierGateway.operator();
    }
}
