// Stand-in for the China Mobile one-key login SDK: the instance for a context, the debug switch, the
// timeout, pre-login (masked number) and the login token. Answers come from CarrierGateway.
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

    public static synchronized AuthnHelper getInstance(Context context) {
        CarrierGateway.init(context);
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void setTimeout(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void preLogin(String appId, String appKey, TokenListener listener) {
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

    public void loginAuth(String appId, String appKey, TokenListener listener) {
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
