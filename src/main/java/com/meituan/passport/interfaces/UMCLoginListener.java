/*
 * Receives one-key login results: info on success, code and message on failure.
 */
package com.meituan.passport.interfaces;

import com.meituan.passport.onekeylogin.model.UMCLoginInfo;

public interface UMCLoginListener {
    void onSuccess(UMCLoginInfo loginInfo);

    void onFail(int errorCode, String errorMessage);
}
