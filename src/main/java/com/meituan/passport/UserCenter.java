/*
 * Keeps the current user in memory as a lazily created singleton. The saved user and login type
 * are loaded from storage on the first call that supplies a Context. Login, profile update and
 * logout each change the in-memory state first, save it when a context is attached, notify other
 * processes through the provider's notify URI, and then publish a LoginEvent. Readers copy the
 * volatile user into a local before using it, so a concurrent logout cannot null it between the
 * check and the read.
 */
package com.meituan.passport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.passport.api.ILogoutCallback;
import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 用户中心：保存当前登录用户，登录、更新、退出时发出 LoginEvent
 */
public class UserCenter {

    /**
     * 登录事件类型
     */
    public enum LoginEventType {
        login, logout, cancel, update
    }

    /**
     * 登录事件：类型和事件发生后的用户（退出时为退出前的用户）
     */
    public static class LoginEvent {
        public final LoginEventType type;
        public final User user;

        public LoginEvent(LoginEventType type, User user) {
            this.type = type;
            this.user = user;
        }
    }

    /**
     * Codes sent to the login service in the extra_type extra: the positive code for a user's own
     * logout, the negative code for a logout started by a business.
     */
    public static final int LOGOUT_TYPE_POSITIVE = 20000;
    public static final int LOGOUT_TYPE_NEGATIVE = 10000;

    private static final String KEY_LOGIN_TYPE = "key_login_type";

    @SuppressLint("StaticFieldLeak")
    public static volatile UserCenter instance;

    public Context context;
    public volatile User user;
    /**
     * -1 means unknown or logged out; logout resets it to -1, and attach restores the saved value.
     */
    public int loginType = -1;
    /**
     * Set when the singleton is constructed, so it marks the first getInstance call in this
     * process.
     */
    public final long passportInitTime = System.currentTimeMillis();
    /**
     * A PublishSubject replays nothing: subscribers only see events published after they
     * subscribe, so the current state has to be read through isLogin or getUser.
     */
    public final PublishSubject<LoginEvent> eventPublishSubject = PublishSubject.create();

    /**
     * Without a context this call never loads the saved user; until a later call supplies one,
     * nothing is saved to storage.
     */
    public static UserCenter getInstance() {
        return getInstance(null);
    }

    /**
     * 单例；首个带 context 的调用读出已保存的用户
     */
    public static UserCenter getInstance(Context context) {
        // Double-checked locking on the volatile field ensures only one UserCenter is created,
        // even when several first calls race.
        if (instance == null) {
            synchronized (UserCenter.class) {
                if (instance == null) {
                    instance = new UserCenter();
                }
            }
        }
        // attach returns true at most once per process, so UserCenterImpl.init runs only on the
        // first call that carries a context.
        if (instance.attach(context)) {
            // 用户读出后初始化用户中心：监控埋点，token 超过 30 天未更新时刷新
            UserCenterImpl.getInstance().init();
        }
        return instance;
    }

    /**
     * 首次带 context 时读出已保存的用户，返回 true
     */
    private synchronized boolean attach(Context ctx) {
        // Once a context is attached, later ones are ignored; a null ctx never attaches.
        if (context != null || ctx == null) {
            return false;
        }
        // Keeping the application context rather than the caller's Activity stops this static
        // singleton from holding on to that Activity.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        // A user already set in memory, for example by setMultiProcessUser, is kept instead of
        // being replaced by the saved one.
        if (user == null) {
            user = SSOSharePrefrenceHelper.readUser(context);
        }
        CIPStorageCenter storage = SSOSharePrefrenceHelper.getPassportCIPStorage(context);
        loginType = storage.getInteger(KEY_LOGIN_TYPE, -1);
        return true;
    }

    public Observable<LoginEvent> loginEventObservable() {
        return eventPublishSubject.asObservable();
    }

    public User getUser() {
        return user;
    }

    public long getUserId() {
        User current = user;
        // -1 stands for no user.
        return current == null ? -1L : current.id;
    }

    public String getToken() {
        User current = user;
        // Never null: no user, or a user without a token, gives "".
        return current == null || current.token == null ? "" : current.token;
    }

    public boolean isLogin() {
        User current = user;
        // A user whose token is null or empty counts as logged out.
        return current != null && !TextUtils.isEmpty(current.token);
    }

    public int getLoginType() {
        return loginType;
    }

    public long getPassportInitTime() {
        return passportInitTime;
    }

    /**
     * 登录成功：保存用户和登录方式，再发出 login 事件
     *
     * @param loginType 登录方式，200 短信验证码，500 运营商一键登录
     */
    public void loginSuccess(User newUser, int loginType) {
        // A null user is ignored: nothing changes and no event is published.
        if (newUser == null) {
            return;
        }
        this.user = newUser;
        this.loginType = loginType;
        // Without an attached context the login stays only in memory and is gone after a restart,
        // though the notification and the event still go out.
        if (context != null) {
            SSOSharePrefrenceHelper.saveUser(context, newUser);
            SSOSharePrefrenceHelper.writeToPersistence(context, newUser.token, newUser.id);
            SSOSharePrefrenceHelper.getPassportCIPStorage(context).setInteger(KEY_LOGIN_TYPE, loginType);
        }
        // The provider notification is issued before the in-process login event.
        updateCookies();
        eventPublishSubject.onNext(new LoginEvent(LoginEventType.login, newUser));
    }

    /**
     * 用户信息更新：保存后发出 update 事件
     */
    public void updateUserInfo(User newUser) {
        if (newUser == null) {
            return;
        }
        this.user = newUser;
        if (context != null) {
            SSOSharePrefrenceHelper.saveUser(context, newUser);
        }
        updateCookies();
        eventPublishSubject.onNext(new LoginEvent(LoginEventType.update, newUser));
    }

    /**
     * 其他进程从 PassportContentProvider 读到的用户，只放进内存
     */
    public void setMultiProcessUser(User newUser) {
        // Unlike loginSuccess, nothing is saved, no provider notification is sent and no event is
        // published; passing null clears the user in memory only.
        this.user = newUser;
    }

    /**
     * 通知其他进程（PassportContentProvider 的观察者）当前用户已变化
     */
    public void updateCookies() {
        if (context != null) {
            context.getContentResolver().notifyChange(PassportContentProvider.getUri(context.getPackageName(), 1), null);
        }
    }

    /**
     * 用户主动退出
     */
    public void positiveLogout() {
        logout(LOGOUT_TYPE_POSITIVE, null);
    }

    /**
     * 由业务（如小程序）发起的退出
     */
    public void negativeLogout(LogoutInfo logoutInfo, ILogoutCallback callback) {
        // onSuccess is called once logout returns, on the caller's thread.
        logout(LOGOUT_TYPE_NEGATIVE, logoutInfo);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void logout(int logoutType, LogoutInfo logoutInfo) {
        // The old user is captured first so that the logout event and the token extra still carry
        // it after the user field is cleared.
        User old = user;
        user = null;
        loginType = -1;
        if (context != null) {
            SSOSharePrefrenceHelper.saveUser(context, null);
            SSOSharePrefrenceHelper.getPassportCIPStorage(context).remove(KEY_LOGIN_TYPE);
        }
        updateCookies();
        // The event is published even when nobody was logged in; its user is then null, and so is
        // the token extra below.
        eventPublishSubject.onNext(new LoginEvent(LoginEventType.logout, old));
        // 通知登录服务作废旧 token，并重新预取本机号码
        Intent intent = new Intent();
        intent.putExtra("extra_type", logoutType);
        intent.putExtra("extra_token", old == null ? null : old.token);
        intent.putExtra("extra_logout_info", logoutInfo);
        UserCenterImpl.getInstance().onLogout(intent);
    }

    public void startLoginActivity(Context ctx) {
        startLoginActivity(ctx, null, null);
    }

    /**
     * 打开登录页，key 非空时作为 extra 带给登录页
     */
    public void startLoginActivity(Context ctx, String key, String value) {
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, LoginActivity.class);
        // An empty key adds no extra, so its value is dropped; for example, passing EXTRA_PAGE
        // with PAGE_OPERATOR opens the operator login page.
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(key, value);
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
