/*
 * Success payload for decrypt, holding the decrypted UTF-8 text.
 */
package com.meituan.msi.api.cipher;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class DecryptResponse {

    public String result;
}
