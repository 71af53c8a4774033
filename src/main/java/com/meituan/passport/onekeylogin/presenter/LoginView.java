/*
 * Callbacks the presenter drives through a proxy to show loading and report failures.
 */
package com.meituan.passport.onekeylogin.presenter;

public interface LoginView {
    void showLoading();

    void hideLoading();

    void handleLoginFail(String msg, int code);

}
