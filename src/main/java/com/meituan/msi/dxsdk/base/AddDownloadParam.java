/*
 * Download request giving a source url and a target path.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class AddDownloadParam {
    public String url;
    public String path;
}
