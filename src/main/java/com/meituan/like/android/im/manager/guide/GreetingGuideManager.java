package com.meituan.like.android.im.manager.guide;

import android.app.Activity;

import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.UserCenter;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Greeting of a chat page: whether the agent's greeting is shown and read aloud (remote config, on by default),
 * and the page's callbacks. A login while a page is attached tells the page (onLoginSuccess) and then asks it to
 * show its guide again (onGuideReset), since the conversation starts over for the signed-in user.
 */
public class GreetingGuideManager {

    private static final String TAG = "GreetingGuideManager";

    public interface Callback {
        void onGuideReset();

        void onLoginSuccess();
    }

    public static class SingletonHolder {
        public static final GreetingGuideManager instance = new GreetingGuideManager();
    }

    public static GreetingGuideManager getInstance() {
        return SingletonHolder.instance;
    }

    private WeakReference<Callback> callbackRef;
    private Subscription loginSubscription;

    /**
     * Only the last attached page gets callbacks; a page gone from memory gets none.
     */
    public void attach(Activity activity, Callback callback) {
        callbackRef = new WeakReference<>(callback);
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            return;
        }
        loginSubscription = UserCenter.getInstance(activity.getApplicationContext())
                .loginEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> {
                    if (UserCenter.LoginEventType.login.equals(loginEvent.type)) {
                        onLogin();
                    }
                }, e -> LogUtil.reportLoganWithTag(TAG, "loginEventObservable error: " + e));
    }

    private void onLogin() {
        Callback callback = callbackRef == null ? null : callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onLoginSuccess();
        callback.onGuideReset();
    }

    public boolean isGreetingEnabled() {
        return WowAndroidHornConfigManager.getInstance().getBoolean("greeting_enable", true);
    }

    public boolean isGreetingVoiceEnabled() {
        return isGreetingEnabled() && WowAndroidHornConfigManager.getInstance().getBoolean("greeting_voice_enable", true);
    }
}
