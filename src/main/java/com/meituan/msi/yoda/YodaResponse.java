/*
 * Plain result object carrying the request code, response code and business error code.
 */
package com.meituan.msi.yoda;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class YodaResponse {
    public String requestCode;
    public String responseCode;
    public int businessErrorCode;
}
