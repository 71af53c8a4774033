/*
 * Implements the login API for mini-programs on top of MSIUsrCenter's cached user. getUserInfo,
 * checkLogin and checkSession read the login state directly. login answers at once when a user is
 * already logged in. Otherwise it subscribes a one-shot LoginResultSubscriber to MSIUsrCenter's
 * login events and launches the app's login activity; the subscriber later reports the token or a
 * failure. logout picks a positive or negative logout based on who triggered it.
 */
package com.meituan.msi.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meituan.like.android.im.manager.tts.VoicePlayManager;
import com.meituan.msi.MSIAppContext;
import com.meituan.msi.adapter.mtlogin.IMtLogin;
import com.meituan.msi.adapter.mtlogin.MtCheckSessionResponse;
import com.meituan.msi.adapter.mtlogin.MtLoginResponse;
import com.meituan.msi.adapter.mtlogin.MtLogoutParam;
import com.meituan.msi.adapter.mtlogin.MtUserInfoResponse;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.ErrorInfo;
import com.meituan.msi.api.MtLoginApi;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.location.IMsiCityProvider;
import com.meituan.msi.log.MsiLog;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.pojo.User;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 为mt小程序提供用户相关信息,实现小程序中用户的登录,获取用户信息以及登录状态监听
 */
public class MTUserAPI extends IMtLogin implements MtLoginApi {

    /**
     * Reacts to one event only, because its first call unsubscribes. A login or update event with
     * a logged-in user reports the user's token as the code. Any other case calls onFail(500, "").
     */
    public static final class LoginResultSubscriber implements Action1<UserCenter.LoginEvent> {
        public final ApiCallback callback;
        public Subscription subscription;
        public final Context context;

        public LoginResultSubscriber(Context context, ApiCallback callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void call(UserCenter.LoginEvent loginEvent) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            // With a null context, the event is consumed and the callback is never called.
            if (context == null) {
                return;
            }

            if (loginEvent.type == UserCenter.LoginEventType.login || loginEvent.type == UserCenter.LoginEventType.update) {
                MSIUsrCenter usrCenter = MSIUsrCenter.getInstance();
                // The event alone is not trusted: isLogin re-checks the token, which may reload
                // the user from the provider.
                if (usrCenter.isLogin()) {
                    User user = usrCenter.getUser();
                    MtLoginResponse loginResponse = new MtLoginResponse();
                    loginResponse.code = user.token;
                    callback.onSuccess(loginResponse);
                } else {
                    callback.onFail(500, "");
                }
            } else {
                callback.onFail(500, "");
            }
        }
    }


    /**
     * A non-static inner class, so an MTUserAPI instance is needed to create it, as MSIUsrCenter's
     * constructor does.
     */
    public final class LoginEventLogger implements Action1<UserCenter.LoginEvent> {
        @Override
        public void call(UserCenter.LoginEvent loginEvent) {
            MsiLog.log("MTUserAPI loginEvent: " + loginEvent);
        }
    }


    @Override
    public MtUserInfoResponse getUserInfo(MsiApiContext context, ApiCallback<MtUserInfoResponse> callback) {
        MSIUsrCenter usrCenter = MSIUsrCenter.getInstance();
        if (!usrCenter.isLogin()) {
            callback.onFail(500, "用户未登录，获取userId失败");
            return new MtUserInfoResponse();
        }
        User user = usrCenter.getUser();
        if (user == null) {
            callback.onFail(500, "获取用户信息失败，user为空");
            return new MtUserInfoResponse();
        }

        LikeUserInfo userInfo = new LikeUserInfo();
        // gender, country and language are fixed values, not read from the user.
        userInfo.gender = -1;
        userInfo.mobile = user.mobile;
        userInfo.nickName = UserSessionHelper.getNickName();
        userInfo.avatarUrl = UserSessionHelper.getAvatarUrl();
        IMsiCityProvider location = MSIAppContext.getCityProvider();
        if (location != null) {
            location.getCityInfo();
        }
        userInfo.country = "中国";
        userInfo.language = "zh_CN";
        userInfo.token = user.token;
        userInfo.userId = user.id;
        userInfo.userChannel = user.userChannel;
        // userIdStr and userIdString both hold user.id as a string. For example, id 42 gives "42"
        // in each.
        userInfo.userIdStr = String.valueOf(userInfo.userId);
        userInfo.userIdString = String.valueOf(user.id);
        UserInfoResult result = new UserInfoResult();
        result.userInfo = userInfo;
        result.uuid = MSIAppContext.getDeviceInfo().getUUID();
        // Encoded as the string "1" or "0" rather than a boolean.
        result.ttsEnabled = VoicePlayManager.getInstance().isPlayEnabled() ? "1" : "0";
        callback.onSuccess(result);
        return result;
    }

    @Override
    public void checkLogin(MsiApiContext context, ApiCallback callback) {
        // Success passes null. Failure goes through context.sendError with ErrorInfo(1, 1), and
        // the callback is not called.
        if (MSIUsrCenter.getInstance().isLogin()) {
            callback.onSuccess(null);
        } else {
            context.sendError(500, "没有获取到用户信息", new ErrorInfo(1, 1));
        }
    }

    @Override
    public MtCheckSessionResponse checkSession(MsiApiContext msiApiContext) {
        MSIUsrCenter usrCenter = MSIUsrCenter.getInstance();
        MtCheckSessionResponse result = new MtCheckSessionResponse();
        // isLogin stays at its default unless the user counts as logged in.
        if (usrCenter.isLogin()) {
            result.isLogin = true;
        }
        return result;
    }


    @Override
    public void login(MsiApiContext context, ApiCallback<MtLoginResponse> response) {
        Context appContext = MSIAppContext.getContext();
        MSIUsrCenter usrCenter = MSIUsrCenter.getInstance();
        // Only swaps the observer field. See MSIUsrCenter.resetObserver.
        usrCenter.resetObserver();
        LoginResultSubscriber subscriber = new LoginResultSubscriber(appContext, response);
        // Subscribes before checking the login state, so a login event published after the check
        // still reaches the subscriber.
        subscriber.subscription = usrCenter.observeLoginEvents().subscribe(subscriber);
        if (usrCenter.isLogin()) {
            // Already logged in, so the subscription is dropped and the token is returned
            // directly, without a login screen.
            subscriber.subscription.unsubscribe();
            User user = MSIUsrCenter.getInstance().getUser();
            if (user == null) {
                context.sendError(500, "login activity returns success, but login check failed", new ErrorInfo(2, 2));
            } else {
                MtLoginResponse loginResponse = new MtLoginResponse();
                loginResponse.code = user.token;
                response.onSuccess(loginResponse);
            }
        } else {
            Intent intent = new Intent();
            // The action plus the app's own package limit resolution to a login activity inside
            // this app.
            intent.setAction("com.meituan.android.intent.action.login");
            intent.setPackage(appContext.getPackageName());

            Activity activity = context.getActivity();
            // Every early exit below unsubscribes first, so a later login event cannot call the
            // callback after an error was sent.
            if (activity == null) {
                subscriber.subscription.unsubscribe();
                context.sendError(500, "activity is null", new ErrorInfo(2, 3));
                return;
            }
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager == null) {
                subscriber.subscription.unsubscribe();
                context.sendError(500, "packageManager is null", new ErrorInfo(2, 4));
                return;
            }

            ResolveInfo resolveInfo = null;
            try {
                // First tries to match only default-category activities. If that finds nothing or
                // throws, it retries with no flags. A RuntimeException from either attempt leaves
                // resolveInfo null.
                resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (RuntimeException e) {
                MsiLog.log("login fail resolveActivity RuntimeException1");
            }
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                try {
                    resolveInfo = packageManager.resolveActivity(intent, 0); //no default
                } catch (RuntimeException e) {
                }
            }

            if (resolveInfo == null || resolveInfo.activityInfo == null) { // 两次 resolveActivity 都没有找到对应的登录 activity
                subscriber.subscription.unsubscribe();
                context.sendError(500, "resolveActivity is null", new ErrorInfo(3, 1));
                return;
            }
            // Launches with request code 97. Success arrives through the subscriber when
            // MSIUsrCenter publishes the new user, while a non-OK activity result is handled in
            // onActivityResult.
            context.startIntent(intent, 97);
        }
    }

    @Override
    public void logout(MsiApiContext context, final MtLogoutParam param, final ApiCallback response) {
        // TextUtils.equals treats a null eventFrom as not "user", which leads to the negative
        // logout. On the "user" path, response.onSuccess is called as soon as logoutPositive
        // returns.
        if (TextUtils.equals("user", param.eventFrom)) {
            MSIUsrCenter.getInstance().logoutPositive(context);
            response.onSuccess("");
        } else {
            // The container ID becomes the MMP key with an empty value. It stays "" when there is
            // no container info.
            String containerId = "";
            if (context.getContainerInfo() != null) {
                containerId = context.getContainerInfo().containerId;
            }

            MSIUsrCenter.getInstance().logout(context, containerId, "", response);
        }
    }

    @Override
    public void onActivityResult(int resultCode, Intent intent, ApiBean invoke) {
        // Only a non-OK result is reported here, as a failure with an empty message. An OK result
        // is left to LoginResultSubscriber.
        if (Activity.RESULT_OK != resultCode) {
            invoke.onFail("");
        }
    }
}
