/*
 * Turns MSI calls for user info, login, logout, session and login checks into calls on the host's
 * implementation. Four entries hand the host a ContextCallback, so the host answers later and the
 * callback passes success or failure to the call's context. checkSession is the only synchronous
 * one: its returned value is sent straight back. onActivityResult lets the host finish a login
 * that went through another activity.
 */
package com.meituan.msi.adapter.mtlogin;

import android.content.Intent;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.bean.MsiApiContext;

/**
 * The user APIs of a mini-program, answered by the host's login. Each MSI entry forwards to the
 * host's method and relays its callback.
 */
public abstract class IMtLogin implements IMsiApi {

    @MsiApiMethod(name = "getUserInfo", response = MtUserInfoResponse.class)
    public void msiGetUserInfo(final MsiApiContext context) {
        // Any value getUserInfo returns is ignored here; the caller is answered only through the
        // callback.
        getUserInfo(context, new ContextCallback<MtUserInfoResponse>(context));
    }

    /**
     * onUiThread asks the dispatcher to run this on the UI thread, as login may open an activity.
     */
    @MsiApiMethod(name = "login", response = MtLoginResponse.class, onUiThread = true)
    public void msiLogin(final MsiApiContext context) {
        login(context, new ContextCallback<MtLoginResponse>(context));
    }

    @MsiApiMethod(name = "logout", request = MtLogoutParam.class)
    public void msiLogout(MtLogoutParam param, final MsiApiContext context) {
        // A missing param becomes an empty MtLogoutParam, so the host never receives null.
        logout(context, param == null ? new MtLogoutParam() : param, new ContextCallback<Object>(context));
    }

    @MsiApiMethod(name = "checkSession", response = MtCheckSessionResponse.class)
    public void msiCheckSession(MsiApiContext context) {
        // No callback: whatever checkSession returns, null included, is sent as the answer.
        context.respond(checkSession(context));
    }

    @MsiApiMethod(name = "checkLogin")
    public void msiCheckLogin(final MsiApiContext context) {
        checkLogin(context, new ContextCallback<Object>(context));
    }

    public abstract MtUserInfoResponse getUserInfo(MsiApiContext context, ApiCallback<MtUserInfoResponse> callback);

    public abstract void checkLogin(MsiApiContext context, ApiCallback callback);

    public abstract MtCheckSessionResponse checkSession(MsiApiContext context);

    public abstract void login(MsiApiContext context, ApiCallback<MtLoginResponse> callback);

    public abstract void logout(MsiApiContext context, MtLogoutParam param, ApiCallback callback);

    /**
     * The result of the login activity started by login.
     */
    public abstract void onActivityResult(int resultCode, Intent intent, ApiBean invoke);

    /**
     * Routes a host's result to the call's context: onSuccess sends the response, onFail sends
     * code and message as an error.
     */
    public static class ContextCallback<T> implements ApiCallback<T> {
        public final MsiApiContext context;

        public ContextCallback(MsiApiContext context) {
            this.context = context;
        }

        @Override
        public void onSuccess(T response) {
            context.respond(response);
        }

        @Override
        public void onFail(int code, String msg) {
            context.error(code, msg);
        }
    }
}
