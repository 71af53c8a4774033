/*
 * Encrypts text with an RSA public key using PKCS#1 padding and returns the result Base64-encoded.
 * encryptByPublicKey supplies a fixed key to RsaCipher.encrypt. That method converts the text to
 * UTF-8 and parses the key from its Base64 X.509 form. It then encrypts the bytes in chunks sized
 * by the key modulus and joins each chunk's ciphertext.
 */
package com.meituan.passport.utils;

import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.common.utils.Base64Utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 加密工具类
 */
public class EncryptUtils {

    public static String encryptByPublicKey(String str) {
        String strEnc = "";
        // Returns "" for null or empty input and null when encryption throws, so callers must tell
        // the two results apart.
        if (str != null && str.length() > 0) {
            strEnc = null;
            try {
                strEnc = RsaCipher.encrypt(str,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCZ0+xuXbNgtD9/6RbRe6HXsL7r4fS7q/R6/9eKYl6yQRCKOB6/1dvFjAW1ijDeOWVrNg+QZx1Xn+P3EOvv0CZpNxAIzHxQTWFrXZYpWW/rWpa9lI9z4jBMnh7ZMU4GudMSdeGoG8K6LG+010FQgFVYLTDR5KARj8xDYKordihYrwIDAQAB");
            } catch (Exception ignored) {

            }
        }
        return strEnc;
    }

    public static class RsaCipher {
        public static String encrypt(String string, String key) throws Exception {
            byte[] bytes = string.getBytes("UTF-8");
            RSAPublicKey rsaPublicKey = parsePublicKey(key);
            if (rsaPublicKey == null) return string;
            // The modulus bit length sets the chunk sizes used in doCipherInBlocks.
            int bit = rsaPublicKey.getModulus().bitLength();
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            return Base64Utils.encodeToString(doCipherInBlocks(cipher, Cipher.ENCRYPT_MODE, bytes, bit));
        }

        public static RSAPublicKey parsePublicKey(String key) throws Exception {
            try {
                byte[] keyBytes = Base64Utils.decode(key);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                return (RSAPublicKey) keyFactory.generatePublic(keySpec);
            } catch (NoSuchAlgorithmException ignored) {
                LogUtil.throwExceptionIfDebug(new Exception("无此算法", ignored));
            } catch (InvalidKeySpecException ignored) {
                LogUtil.throwExceptionIfDebug(new Exception("公钥非法", ignored));
            } catch (NullPointerException ignored) {
                LogUtil.throwExceptionIfDebug(new Exception("公钥数据为空", ignored));
            }
            return null;
        }

        public static byte[] doCipherInBlocks(Cipher cipher, int opermode, byte[] bytes, int bit) throws Exception {
            int maxBlock;
            if (opermode == Cipher.DECRYPT_MODE) {
                maxBlock = bit / 8;
            } else {
                // PKCS#1 v1.5 padding takes 11 bytes of each block, so plaintext chunks are
                // smaller than cipher blocks. With a 1024-bit modulus, 128 - 11 = 117 bytes go in
                // and 128 come out; decryption reads whole 128-byte blocks.
                maxBlock = bit / 8 - 11;
            }
            byte[] resultBytes;
            byte[] cache;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            int i = 0;

            while (bytes.length > offSet) {
                if (bytes.length - offSet > maxBlock) {
                    // Each chunk is a separate doFinal call and so yields its own padded block.
                    // Example: 300 bytes at 117 per chunk split into 117, 117 and 66, giving 384
                    // bytes of output.
                    cache = cipher.doFinal(bytes, offSet, maxBlock);
                } else {
                    cache = cipher.doFinal(bytes, offSet, bytes.length - offSet);
                }
                out.write(cache, 0, cache.length);
                // The offset is derived from the chunk count rather than from the bytes written,
                // because output blocks are larger than input chunks.
                offSet = ++i * maxBlock;
            }
            resultBytes = out.toByteArray();
            IoUtils.close(out);
            return resultBytes;
        }
    }
}
