/*
 * Presenter contract that adds app info refresh and login triggering to destroy.
 */
package com.meituan.passport.onekeylogin.presenter;

public interface OperatorLoginPresenter extends Presenter<LoginView>{
    void refreshAppInfo();

    void triggerLogin();
}
