/*
 * Request body for setPageResult: a result code, matched against the two constants below, and a
 * string returned as data.
 */
package com.meituan.msi.api.result;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class SetPageResultParam {
    //RESULT_CANCEL = Activity.RESULT_CANCELED
    public static final int RESULT_CANCEL = 0;
    //RESULT_OK = Activity.RESULT_OK
    public static final int RESULT_OK = -1;

    public int resultCode;
    public String resultData;
}
