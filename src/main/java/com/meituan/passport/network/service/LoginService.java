/*
 * Holds a weakly referenced activity, the SMS request and a listener slot for a login flow. The
 * static factory turns an integer type into one of the two nested subclasses, and callers attach
 * the listener afterwards with setPresenter.
 */
package com.meituan.passport.network.service;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.pojo.request.SmsRequest;

import java.lang.ref.WeakReference;

public class LoginService {
    /**
     * Weak so that a service kept past the screen's lifetime does not keep the activity alive;
     * get() can return null.
     */
    public WeakReference<FragmentActivity> activityRef;
    public LoginListener presenter;

    public SmsRequest request;

    /**
     * Type 1 gives PasswordLoginService and 2 gives ResourceLoginService; any other value, such as
     * 0, returns null, so callers need a null check.
     */
    public static LoginService create(FragmentActivity activity, SmsRequest request, int type) {
        switch (type) {
            case 1:
                return new PasswordLoginService(activity, request);

            case 2:
                return new ResourceLoginService(activity, request);

            default:
                return null;
        }
    }

    public LoginService(FragmentActivity activity, SmsRequest request) {
        activityRef = new WeakReference<>(activity);
        this.request = request;
    }

    public void setPresenter(LoginService.LoginListener presenter) {
        this.presenter = presenter;
    }

    public static class PasswordLoginService extends LoginService {
        public PasswordLoginService(FragmentActivity activity, SmsRequest request) {
            super(activity, request);
            this.activityRef = new WeakReference<>(activity);
        }
    }

    public static class ResourceLoginService extends LoginService {
        @StringRes
        public int titleRes = 0;

        public ResourceLoginService(FragmentActivity activity, SmsRequest request) {
            super(activity, request);
            this.activityRef = new WeakReference<>(activity);
        }
    }

    public interface LoginListener {
    }
}
