/*
 * Exposes a "decrypt" API that checks the request, picks a cipher and key from decryptType,
 * Base64-decodes and decrypts the text, and reports the UTF-8 plaintext or an error through the
 * ApiBean callback. The two static helpers do the key building and decryption, and decrypt chains
 * them.
 */
package com.meituan.msi.api.cipher;

import android.text.TextUtils;
import android.util.Base64;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.ErrorCodes;
import com.meituan.msi.bean.ApiBean;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherApi implements IMsiApi {

    public static String decryptBase64Text(String base64Text, Key key, String cryptoType) {
        try {
            Cipher cipher = Cipher.getInstance(cryptoType);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] binaryData = Base64.decode(base64Text, Base64.DEFAULT);
            byte[] result = cipher.doFinal(binaryData);
            return new String(result, "UTF-8");
        } catch (Throwable e) {
            // Any failure, such as bad Base64, a wrong key length or bad padding, becomes an empty
            // string. decrypt reports that as a decrypt error, the same as an empty plaintext.
            return "";
        }
    }

    public static Key createAesKey(String keyText) {
        // The key length is the byte length of keyText. AES accepts 16, 24 or 32 bytes; any other
        // length makes cipher.init throw inside decryptBase64Text.
        byte[] bytes = keyText.getBytes();
        return new SecretKeySpec(bytes, "AES");
    }

    @MsiApiMethod(name = "decrypt", request = DecryptParam.class, response = DecryptResponse.class)
    public void decrypt(DecryptParam param, ApiBean mApiCallBack) {
        if (param == null || TextUtils.isEmpty(param.decryptStr) || TextUtils.isEmpty(param.decryptKey)) {
            mApiCallBack.onError("入参非法", ErrorCodes.ofCode(9999));
            return;
        }

        String cryptoType = null;
        Key key = null;
        // Only decryptType 0 sets key and cryptoType. Any other value leaves both null and ends in
        // the unsupported-type error (type 1) below.
        if (param.decryptType == 0) {
            key = createAesKey(param.decryptKey);
            cryptoType = "AES/ECB/PKCS5Padding";
        }

        if (key != null && cryptoType != null) {
            String decryptStr = decryptBase64Text(param.decryptStr, key, cryptoType);
            if (TextUtils.isEmpty(decryptStr)) {
                mApiCallBack.onError("decrypt 失败", ErrorCodes.ofType(2));
            } else {
                DecryptResponse response = new DecryptResponse();
                response.result = decryptStr;
                mApiCallBack.onSuccess(response);
            }
        } else {
            mApiCallBack.onError(
                    "不支持的decryptType : " + param.decryptType,
                    ErrorCodes.ofType(1));
        }
    }
}
