// Stand-in for the maker's security SDK (MTGuard): the device fingerprint, a SHA-256 over the device's build identity
// (no risk-control server reads it here).
package com.meituan.android.common.mtguard;

import android.os.Build;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MTGuard {
    public static String deviceFingerprintData(Object provider) {
        String identity = Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(identity.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
