// Stand-in for the China Unicom one-key login SDK: e = pre-login (masked number), d = login (tokens),
// answered from CarrierGateway.
package com.ztuni;

import android.os.Handler;
import android.os.Looper;

import com.meituan.like.backend.CarrierGateway;

public class c_2 {

    public static void e(final b_2<a_2> callback) {
        final String masked = "2".equals(CarrierGateway.operator()) ? CarrierGateway.maskedNumber() : null;
        post(() -> {
            if (masked == null) {
                callback.b(new d_2(-1, "no China Unicom number"));
            } else {
                a_2 result = new a_2();
                result.c = "CU";
                result.d = masked;
                callback.a(result);
            }
        });
    }

    public static void d(final b_2<a_2> callback) {
        final String token = "2".equals(CarrierGateway.operator()) ? CarrierGateway.issueToken() : null;
        post(() -> {
            if (token == null) {
                callback.b(new d_2(-1, "no China Unicom number"));
            } else {
                a_2 result = new a_2();
                result.a = String.valueOf(token.hashCode());
                result.b = token;
                result.c = "CU";
                result.d = CarrierGateway.maskedNumber();
                callback.a(result);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
