// Stand-in for the China Telecom one-key login SDK: pre-login answers the masked number and an
// access code for the SIM's number (from CarrierGateway).
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meituan.like.backend.CarrierGateway;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object logger) {
        CarrierGateway.init(context);
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            String token = "3".equals(CarrierGateway.operator()) ? CarrierGateway.issueToken() : null;
            if (token != null) {
                JSONObject data = new JSONObject();
                data.put("number", CarrierGateway.maskedNumber());
                data.put("accessCode", token);
                data.put("gwAuth", String.valueOf(token.hashCode()));
                json.put("result", 0);
                json.put("msg", "success");
                json.put("data", data);
            } else {
                json.put("result", -8001);
                json.put("msg", "no China Telecom number");
            }
        } catch (JSONException ignored) {
            // 构造结果失败
        }
        if (listener != null) {
            final String result = json.toString();
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
        }
    }
}
