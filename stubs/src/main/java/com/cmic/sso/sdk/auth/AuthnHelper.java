// Stand-in for the China Mobile one-key login SDK: l = instance for a context, o = debug switch,
// p = timeout, m = pre-login (masked number), n = login token. Answers come from CarrierGateway.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meituan.like.backend.CarrierGateway;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;
    private long timeout = 8000L;

    public static synchronized AuthnHelper l(Context context) {
        CarrierGateway.init(context);
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void o(boolean debug) {
    }

    public void p(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void m(String appId, String appKey, TokenListener listener) {
        JSONObject json = new JSONObject();
        try {
            String masked = "1".equals(CarrierGateway.operator()) ? CarrierGateway.maskedNumber() : null;
            if (masked != null) {
                json.put("resultCode", 103000);
                json.put("securityphone", masked);
            } else {
                json.put("resultCode", 200020);
                json.put("desc", "no China Mobile number");
            }
        } catch (JSONException ignored) {
            // 构造结果失败
        }
        deliver(listener, json);
    }

    public void n(String appId, String appKey, TokenListener listener) {
        JSONObject json = new JSONObject();
        try {
            String token = "1".equals(CarrierGateway.operator()) ? CarrierGateway.issueToken() : null;
            if (token != null) {
                json.put("resultCode", 103000);
                json.put("token", token);
                json.put("openId", String.valueOf(token.hashCode()));
            } else {
                json.put("resultCode", 200020);
                json.put("resultDesc", "no China Mobile number");
            }
        } catch (JSONException ignored) {
            // 构造结果失败
        }
        deliver(listener, json);
    }

    private static void deliver(final TokenListener listener, final JSONObject json) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(json));
        }
    }
}
