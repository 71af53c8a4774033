/*
 * Scan answer holding the result string and the scan type that produced it.
 */
package com.meituan.msi.api.scancode;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class ScanCodeApiResponse {
    public String result;
    public String scanType;
}
