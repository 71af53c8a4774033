/*
 * Common contract for one-key login: fetch a masked phone number or fetch login credentials, each
 * reported through a listener.
 */
package com.meituan.passport.onekeylogin.manager;

import com.meituan.passport.interfaces.UMCLoginListener;
import com.meituan.passport.interfaces.UMCPhoneListener;

public interface OneKeyLoginManager {
    void fetchPhoneNumber(String operator, String token, UMCPhoneListener callback);
    void fetchLoginInfo(String operator, String token, UMCLoginListener callback);

}
