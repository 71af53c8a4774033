// Stand-in for the maker's risk verification SDK (Yoda). There is no verification server here, so a verification
// never passes: startConfirm answers the listener with an error for the request code.
package com.meituan.android.yoda;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.retrofit.Error;

public class YodaConfirm {
    private final YodaResponseListener listener;
    private BusinessUIConfig uiConfig;

    private YodaConfirm(YodaResponseListener listener) {
        this.listener = listener;
    }

    public static YodaConfirm getInstance(FragmentActivity activity, YodaResponseListener listener) {
        return new YodaConfirm(listener);
    }

    public void registerBusinessUIConfig(BusinessUIConfig config) {
        this.uiConfig = config;
    }

    public void startConfirm(String requestCode) {
        if (listener != null) {
            listener.onError(requestCode, new Error(-1, "verification service unavailable"));
        }
    }
}
