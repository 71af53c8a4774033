// Stand-in for the China Mobile one-key login SDK: the SIM operator ("1" mobile, "2" unicom, "3" telecom, "-1" other).
package com.cmic.sso.sdk.e;

import com.meituan.like.backend.CarrierGateway;

public class OperatorHelper {
    private static final OperatorHelper INSTANCE = new OperatorHelper();

    public static OperatorHelper getInstance() {
        return INSTANCE;
    }

    public String getOperatorType(Object subscription) {
        return CarrierGateway.operator();
    }
}
