/*
 * A singleton that caches the logged-in user read as JSON from the passport content provider. A
 * content observer on the provider posts to a main-thread handler, which reloads the user,
 * publishes a login, update or logout event on a PublishSubject and calls every registered
 * listener with the old and new user. getUser and isLogin also reload, at most once every 2000 ms.
 * Outside the main process, the constructor configures LoginPlugins, and each loaded user is also
 * handed to UserCenter. Logout requests go to UserCenter's positive or negative logout.
 */
package com.meituan.msi.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.PrivacyContentResolver;
import com.meituan.android.singleton.AppSingletons;
import com.meituan.msi.MSIAppContext;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.ErrorCodes;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.log.MsiLog;
import com.meituan.passport.PassportContentProvider;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.ILogoutCallback;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.plugins.UserIdSupplier;
import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.User;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.config.MeituanConfigPlugin;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 用户中心管理类, 负责用户的登录、登出监听以及获取当前登录用户信息
 */
public class MSIUsrCenter {

    /**
     * Holds the handler only through a WeakReference. Each change sends an empty Message, because
     * the handler ignores the message content and simply reloads the user.
     */
    public static class ContentChangeObserver extends ContentObserver {
        public final WeakReference<Handler> handlerRef;

        public ContentChangeObserver(Handler handler) {
            super(handler);
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (handlerRef == null) {
                return;
            }
            Handler handler = handlerRef.get();
            if (handler != null) {
                handler.sendMessage(new Message());
            }
        }
    }

    /**
     * Used as a concurrent set, since the Boolean.TRUE values are never read. Listeners can be
     * added or removed while onUserChanged iterates over the keys.
     */
    public final ConcurrentHashMap<OnUserChangeListener, Object> listeners = new ConcurrentHashMap<>();

    public User user;
    public ContentChangeObserver observer;
    /**
     * Holds the elapsedRealtime of the last throttled reload. Only refreshUserIfStale updates it,
     * not observer-driven reloads.
     */
    public long lastRefreshTime = 0;

    public PrivacyContentResolver contentResolver;
    /**
     * Bound to the main looper, so onUserChanged and all listener callbacks run on the main thread
     * whichever thread reports the content change.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            notifyUserChange(MSIUsrCenter.this);
        }
    };
    /**
     * A PublishSubject has no replay, so subscribers see only events emitted after they subscribe.
     */
    public final PublishSubject<UserCenter.LoginEvent> loginEvents = PublishSubject.create();

    public Observable<UserCenter.LoginEvent> observeLoginEvents() {
        return loginEvents.asObservable();
    }

    public static volatile MSIUsrCenter instance;

    /**
     * Double-checked locking on the volatile field ensures only one instance is built, even with
     * concurrent first calls.
     */
    public static MSIUsrCenter getInstance() {
        if (instance == null) {
            synchronized (MSIUsrCenter.class) {
                if (instance == null) {
                    instance = new MSIUsrCenter();
                }
            }
        }
        return instance;
    }

    public MSIUsrCenter() {
        // In a non-main process, LoginPlugins gets a user-ID supplier and a config plugin before
        // the first provider read below.
        if (!isMainProcess(MSIAppContext.getContext())) {
            MsiLog.log("Not InMainProcess Init Passport");

            LoginPlugins.getInstance().setUserIdSupplier(new UserIdSupplier() {
                @Override
                public String get() throws IOException {
                    return AppSingletons.getInstance().getUserId();
                }
            });
            LoginPlugins.getInstance().setConfigPlugin(new MeituanConfigPlugin());
        }
        observer = new ContentChangeObserver(handler);

        Context context = MSIAppContext.getContext();
        contentResolver = Privacy.createContentResolver(context, "msi_default_buzId");
        // Observes the provider URI built with code 1, including descendant URIs. User data itself
        // is read from the code 0 URI.
        contentResolver.registerContentObserver(PassportContentProvider.getUri(context.getPackageName(), 1), true, observer);
        // Loads the user at once, so getUser has data before any change notification arrives.
        loadUserFromProvider();
        // The logger is an inner class of MTUserAPI, so an MTUserAPI instance is created only to
        // construct it. It logs each login event.
        loginEvents.subscribe(new MTUserAPI().new LoginEventLogger());
    }

    public void addUserChangeListener(OnUserChangeListener listener) {
        if (listener != null) {
            listeners.put(listener, Boolean.TRUE);
        }
    }

    public void removeUserChangeListener(OnUserChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Only replaces the field. The new observer is not registered with contentResolver here, and
     * the one registered in the constructor stays registered.
     */
    public void resetObserver() {
        observer = new ContentChangeObserver(handler);
    }

    /**
     * Reads column 0 of the first row as JSON and parses it into User. When the cursor is null or
     * empty, or any step throws, user keeps its previous value.
     */
    public final void loadUserFromProvider() {
        Context context = MSIAppContext.getContext();
        Cursor userCursor = null;
        try {
            Uri uri = PassportContentProvider.getUri(context.getPackageName(), 0);
            userCursor = contentResolver.query(uri, null, null, null, null);
            if (userCursor != null && userCursor.getCount() > 0) {
                userCursor.moveToFirst();
                String userJson = userCursor.getString(0);
                user = new Gson().fromJson(userJson, User.class);
                if (!isMainProcess(MSIAppContext.getContext())) {
                    // Outside the main process, the parsed user is also pushed into UserCenter as
                    // its multi-process user.
                    UserCenter.getInstance(context).setMultiProcessUser(user);
                }
            }
        } catch (Exception e) {
            // 读取失败时保留原有用户信息
        } finally {
            // The cursor is closed on every path, including after a parse failure.
            if (userCursor != null && !userCursor.isClosed()) {
                userCursor.close();
            }
        }
    }

    public User getUser() {
        refreshUserIfStale();
        return user;
    }

    public boolean isLogin() {
        refreshUserIfStale();
        // Logged in means a user exists and its token is non-empty. A user object with an empty
        // token counts as logged out.
        return (user != null && !TextUtils.isEmpty(user.token));
    }

    /**
     * Starts a negative logout that tags the app as "com.meituan.msi" and carries the given MMP
     * key and value. On failure, the error goes to apiContext with code 500 when one is given,
     * otherwise to callback.onFail. An exception thrown while starting the logout is only logged,
     * so neither callback nor apiContext hears of it.
     */
    public void logout(final MsiApiContext apiContext, final String mmpKey, final String mmpValue, final ApiCallback callback) {
        try {
            UserCenter.getInstance(MSIAppContext.getContext()).negativeLogout(new LogoutInfo("com.meituan.msi",
                            new LogoutInfo.MMPData(mmpKey, mmpValue),
                            null),
                    new ILogoutCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess("");
                        }

                        @Override
                        public void onFailed() {
                            if (apiContext != null) {
                                apiContext.sendError(500, "log out failed", ErrorCodes.of(2));
                            } else if (callback != null) {
                                callback.onFail(500, "log out failed");
                            }
                        }
                    });
        } catch (Exception e) {
            MsiLog.log(" exception when log out: " + e.toString());
        }
    }

    /**
     * Only a thrown exception is reported, as a 500 error with ErrorCodes.of(1). A successful call
     * reports nothing here.
     */
    public void logoutPositive(MsiApiContext apiContext) {
        try {
            UserCenter.getInstance(MSIAppContext.getContext()).positiveLogout();
        } catch (Exception e) {
            MsiLog.log("exception when positiveLogout log out: " + e.toString());
            if (apiContext != null) {
                apiContext.sendError(500, "positiveLogout log out failed", ErrorCodes.of(1));
            }
        }
    }

    public boolean isMainProcess(Context context) {
        return ProcessUtils.isMainProcess(context);
    }

    /**
     * Takes a snapshot of the old user, reloads, then picks an event. Null to user gives login,
     * user to user gives update, user to null gives logout with a null user, and null to null
     * emits nothing. Listeners are called in every case, even when both users are null.
     */
    public final void onUserChanged() {
        final User old = user;
        loadUserFromProvider();
        MsiLog.log("MTUsrCenter onUserChange, old: " + old + " now: " + user);
        if (user != null) {
            loginEvents.onNext(new UserCenter.LoginEvent(old == null ? UserCenter.LoginEventType.login : UserCenter.LoginEventType.update, user));
        } else if (old != null) {
            loginEvents.onNext(new UserCenter.LoginEvent(UserCenter.LoginEventType.logout, user));
        }
        for (OnUserChangeListener listener : listeners.keySet()) {
            listener.onUserChange(old, user);
        }
    }

    public static void notifyUserChange(final MSIUsrCenter center) {
        center.onUserChanged();
    }

    public final void refreshUserIfStale() {
        // Throttles provider reads to one per 2000 ms. For example, with the last refresh at
        // 10000, a call at 11500 (a gap of 1500) returns early, while a call at 12100 reloads and
        // stores 12100.
        if (Math.abs(SystemClock.elapsedRealtime() - lastRefreshTime) < 2000) {
            return;
        }
        loadUserFromProvider();
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    /**
     * Receives the user before and after a change notification. Either may be null, and both run
     * on the main thread.
     */
    public interface OnUserChangeListener {
        void onUserChange(final User oldUser, final User newUser);
    }
}
