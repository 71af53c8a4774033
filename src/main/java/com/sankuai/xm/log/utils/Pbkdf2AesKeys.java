/*
 * Derives an AES key from the caller's salt with PBKDF2-HMAC-SHA1, using a fixed built-in password
 * and 1000 iterations; it returns null for a null salt or when derivation throws.
 */
package com.sankuai.xm.log.utils;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2AesKeys {
    /**
     * keyLength is in bits, as PBEKeySpec expects, so 128 gives a 16-byte key; failures print a
     * stack trace and fall through to return null.
     */
    public static byte[] deriveAesKey(byte[] salt, int keyLength) {
        if (salt == null) return null;

        char[] password = "sdk".toCharArray();
        int iterationCount = 1000;
        byte[] outbytes = null;

        try {
            PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterationCount, keyLength);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyByte = keyFactory.generateSecret(keySpec).getEncoded();
            outbytes = (new SecretKeySpec(keyByte, "AES")).getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outbytes;
    }
}
