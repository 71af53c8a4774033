// Stand-in for the maker's risk verification SDK (Yoda): the result of a verification.
package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

public interface YodaResponseListener {
    void onYodaResponse(String requestCode, String resultCode);

    void onError(String requestCode, Error error);

    void onCancel(String requestCode);
}
