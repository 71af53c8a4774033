package com.meituan.passport.manager;

import com.meituan.passport.LoginCallback;

/**
 * The carrier pre-login token of PreFetchPhoneNumberManager under the name the chat page uses.
 */
public class PassportTokenManager {

    private static final PassportTokenManager INSTANCE = new PassportTokenManager();

    public static PassportTokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return PreFetchPhoneNumberManager.getInstance().getPreFetchResult();
    }

    public void prefetchToken(String sceneType, LoginCallback callback) {
        PreFetchPhoneNumberManager.getInstance().preFetch(sceneType, callback);
    }
}
