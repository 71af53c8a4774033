/*
 * Encrypts a string with DES in CBC mode, using a key built from a password, and then
 * Base64-encodes the result. encrypt derives the key and hands the cipher work to encryptBytes.
 */
package com.meituan.android.common.fingerprint.encrypt;

import android.util.Base64;

import com.meituan.android.common.fingerprint.utils.ExceptionReporter;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEncryptor {

    public static String encrypt(String message, String pass) {
        String retval = "";
        SecretKeyFactory keyFactory = null;
        DESKeySpec keySpec = null;
        SecretKey key = null;
        try {
            // DESKeySpec uses the first 8 bytes of the password in the platform default charset
            // and rejects a password shorter than that.
            keySpec = new DESKeySpec(pass.getBytes());
            keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(keySpec);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        try {
            // Errors in either block are reported, not thrown, so a failure returns the empty
            // initial value. Base64.DEFAULT wraps long output into lines and ends it with a
            // newline.
            retval = Base64.encodeToString(encryptBytes(message.getBytes("UTF8"), key, keySpec), Base64.DEFAULT);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return retval;
    }

    // The key bytes double as the CBC IV
    public static byte[] encryptBytes(byte[] bytes, Key key, DESKeySpec keySpec) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("DES" + "/CBC/" + "PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(keySpec.getKey()));
            // PKCS5 padding rounds the output up to the next multiple of 8 bytes. For example, a
            // 5-byte message yields 8 bytes and an 8-byte message yields 16. On any error the
            // method returns null.
            encrypted = cipher.doFinal(bytes);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            e.printStackTrace();
        }
        return encrypted;
    }
}
