// Stand-in for the China Unicom one-key login SDK: pre-login (masked number) and login (tokens),
// answered from CarrierGateway.
package com.ztuni;

import android.os.Handler;
import android.os.Looper;

import com.meituan.like.backend.CarrierGateway;

/**
 * Succeeds only when CarrierGateway.operator() is "2", reading values on the calling thread and
 * posting each callback to the main looper; opToken hashes the token.
 */
public class AuthHelper {

    public static void preLogin(final ResultCallback<AuthResult> callback) {
        final String masked = "2".equals(CarrierGateway.operator()) ? CarrierGateway.maskedNumber() : null;
        post(() -> {
            if (masked == null) {
                callback.onFailure(new AuthError(-1, "no China Unicom number"));
            } else {
                AuthResult result = new AuthResult();
                result.operator = "CU";
                result.maskedNumber = masked;
                callback.onSuccess(result);
            }
        });
    }

    public static void login(final ResultCallback<AuthResult> callback) {
        final String token = "2".equals(CarrierGateway.operator()) ? CarrierGateway.issueToken() : null;
        post(() -> {
            if (token == null) {
                callback.onFailure(new AuthError(-1, "no China Unicom number"));
            } else {
                AuthResult result = new AuthResult();
                result.opToken = String.valueOf(token.hashCode());
                result.accessToken = token;
                result.operator = "CU";
                result.maskedNumber = CarrierGateway.maskedNumber();
                callback.onSuccess(result);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
