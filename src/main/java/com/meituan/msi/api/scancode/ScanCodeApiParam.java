/*
 * Scan options: whether to scan only from the camera, and the accepted scan types.
 */
package com.meituan.msi.api.scancode;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class ScanCodeApiParam {
    public boolean onlyFromCamera;
    public String[] scanType;
}
