/*
 * Request for a vcard, given a long uid and an int type.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetVcardParam {
    public long uid;
    public int type;
}
