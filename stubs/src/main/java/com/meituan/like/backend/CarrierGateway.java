// Stand-in for the carriers' one-key login gateways (China Mobile, China Unicom, China Telecom): it
// reads the SIM's operator and number, hands out a one-time login token for that number, and lets
// the sign-in server stand-in exchange a token for the number, as the carriers' servers do.
package com.meituan.like.backend;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CarrierGateway {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static volatile Context context;

    private CarrierGateway() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /**
     * "1" China Mobile, "2" China Unicom, "3" China Telecom, "-1" no SIM of these carriers.
     */
    public static String operator() {
        TelephonyManager tm = telephony();
        String simOperator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(simOperator)) {
            return "-1";
        }
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46001":
            case "46006":
            case "46009":
                return "2";
            case "46003":
            case "46005":
            case "46011":
                return "3";
            default:
                return "-1";
        }
    }

    /**
     * The SIM's own number, or null when the SIM does not give one.
     */
    public static String number() {
        TelephonyManager tm = telephony();
        String number = null;
        try {
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException ignored) {
            // 没有读取号码的权限
        }
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        number = number.replaceAll("[^0-9]", "");
        if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number.length() == 11 ? number : null;
    }

    /**
     * The number as the carriers show it before login: 138****0000.
     */
    public static String maskedNumber() {
        String number = number();
        return number == null ? null : number.substring(0, 3) + "****" + number.substring(7);
    }

    /**
     * A one-time token for the SIM's number.
     */
    public static String issueToken() {
        String number = number();
        if (number == null) {
            return null;
        }
        String token = operator() + "-" + UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, number);
        return token;
    }

    /**
     * Exchanges a token once for its number; null for an unknown or used token.
     */
    public static String exchange(String token) {
        return token == null ? null : TOKENS.remove(token);
    }

    private static TelephonyManager telephony() {
        Context ctx = context;
        return ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
