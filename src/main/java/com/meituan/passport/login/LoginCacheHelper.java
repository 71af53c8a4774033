/*
 * Keeps the login page's last country code and phone number in a storage area named
 * "homepage_passport_login", reached through a lazily created singleton. saveLoginInfo writes both
 * values, passing the number through SSOSharePrefrenceHelper.saveMobileNum, and the readers pass
 * it back through getMobileNum. The readers return an empty string whenever a session is logged
 * in.
 */
package com.meituan.passport.login;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

/**
 * 通用登录页相关缓存
 * <p>
 * 手机号和国际范围缓存获取仅在未登录时生效
 */
public class LoginCacheHelper {

    public final CIPStorageCenter storage;
    public static volatile LoginCacheHelper instance;

    public LoginCacheHelper(Context context) {
        storage = CIPStorageCenter.instance(context, "homepage_passport_login");
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's Context builds the
     * storage, and contexts passed later are ignored.
     */
    public static LoginCacheHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginCacheHelper.class) {
                if (instance == null) {
                    instance = new LoginCacheHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns "" when logged in; otherwise it passes the stored value, null if nothing was saved,
     * to getMobileNum.
     */
    public String getCachedMobileNum() {
        if (UserSessionHelper.isLoggedIn()) {
            return "";
        }
        return SSOSharePrefrenceHelper.getMobileNum(storage.getString("key_login_number", null));
    }

    public String getCachedCountryCode() {
        if (UserSessionHelper.isLoggedIn()) {
            return "";
        }
        return storage.getString("key_login_country_code", null);
    }

    /**
     * Same result as getCachedMobileNum, including "" when logged in.
     */
    public String getSavedMobile() {
        return getCachedMobileNum();
    }

    public String getSavedCountryCode() {
        return getCachedCountryCode();
    }

    public void saveLoginInfo(String countryCode, String number) {
        storage.setString("key_login_country_code", countryCode);
        storage.setString("key_login_number", SSOSharePrefrenceHelper.saveMobileNum(number));
    }
}
