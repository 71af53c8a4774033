/*
 * Receives phone-number lookup results: info on success, code and message on failure.
 */
package com.meituan.passport.interfaces;

import com.meituan.passport.onekeylogin.model.UMCPhoneInfo;

public interface UMCPhoneListener {
    void onSuccess(UMCPhoneInfo phoneInfo);

    void onFail(int errorCode, String errorMessage);
}
