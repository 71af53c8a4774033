/*
 * Request for decrypt: Base64 ciphertext, key text and an algorithm selector.
 */
package com.meituan.msi.api.cipher;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class DecryptParam {
    public String decryptStr;
    public String decryptKey;
    public int decryptType;
}
