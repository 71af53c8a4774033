/*
 * Keeps the current user's violation state, fetched by refreshUserState, and notifies registered
 * listeners when the account status changes. A logged-out user clears the state and cancels any
 * pending timer. When the fetched state is silenced, a one-shot timer calls refreshUserState again
 * five seconds after the ban end time, so the state refreshes by itself when silencing ends.
 * Responses are applied on the main thread. Listeners are held as weak keys, so registering one
 * does not keep it alive.
 */
package com.meituan.like.android.common.user;

import com.meituan.android.time.SntpClock;
import com.meituan.like.android.common.mvp.transformers.CancelDuplicateTransformer;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.modules.user.UserViolationInfo;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 负责用户封禁状态的定时拉取
 * 提供用户封禁状态的查询狂
 * 在需要的场景注册封禁状态回调监听
 */
public class UserViolationManager {

    /**
     * 用户封禁状态监听器
     */
    public interface UserViolationListener {
        // 用户封禁信息发生变化
        void onUserViolationStatusChange(UserViolationInfo userViolationInfo);
    }

    private static final String TAG = "UserViolationManager";

    private static UserViolationManager instance;

    /**
     * The pending refresh timer. startDelayTimerIfNeed cancels the previous one first, so only the
     * latest is live.
     */
    private Subscription delayTimer;

    /**
     * Serves as a weak set: listeners are the keys and the values stay null. An entry disappears
     * once its listener is otherwise unreachable.
     */
    private final WeakHashMap<UserViolationListener, Object> weakHashMap = new WeakHashMap<>();

    public static UserViolationManager getInstance() {
        if (instance == null) {
            instance = new UserViolationManager();
        }
        return instance;
    }

    private final LikeApis likeApis;

    private void startDelayTimerIfNeed(UserViolationInfo userViolationInfo) {
        // A null state leaves any existing timer running.
        if (userViolationInfo == null) {
            return;
        }
        // Cancels the previous timer so that each refresh replaces it rather than adding another.
        if (delayTimer != null && !delayTimer.isUnsubscribed()) {
            delayTimer.unsubscribe();
            delayTimer = null;
        }
        if (userViolationInfo.isSilenced()) {
            // 禁言结束 5 秒后自动刷新
            final long delayTime = userViolationInfo.getBanEndTime() - SntpClock.currentTimeMillis() + 5000L;
            delayTimer = Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> refreshUserState());
        }
    }

    private UserViolationManager() {
        likeApis = BusinessApiService.getInstance().apis;
    }

    /**
     * 判断当前用户是否被禁言
     */
    public boolean isSilenced() {
        // Returns false before the first successful fetch and after logout.
        if (userViolationInfo != null) {
            return userViolationInfo.isSilenced();
        }
        return false;
    }

    /**
     * 刷新一下用户状态
     */
    public void refreshUserState() {
        // When logged out, it cancels the timer and clears the state without notifying listeners.
        if (!UserSessionHelper.isLoggedIn()) {
            if (delayTimer != null && !delayTimer.isUnsubscribed()) {
                delayTimer.unsubscribe();
                delayTimer = null;
            }
            userViolationInfo = null;
            return;
        }
        likeApis.queryUserViolationInfo()
                .compose(CancelDuplicateTransformer.create(this, "refreshUserState"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userViolationInfoResposne -> {
                    if (userViolationInfoResposne != null && userViolationInfoResposne.data != null) {
                        final UserViolationInfo newUserViolationInfo = userViolationInfoResposne.data;
                        boolean isUserAccountStatusChange = false;
                        // The first successful fetch always counts as a change. When the status is
                        // unchanged, the state and timer are still updated but listeners are not
                        // called.
                        if (userViolationInfo == null || userViolationInfo.getUserAccountStatus() != newUserViolationInfo.getUserAccountStatus()) {
                            isUserAccountStatusChange = true;
                        }
                        userViolationInfo = newUserViolationInfo;
                        startDelayTimerIfNeed(userViolationInfo);
                        if (isUserAccountStatusChange) {
                            // Copies the keys first, so listeners that register or unregister
                            // during a callback do not change the map mid-loop. The copy also
                            // holds them strongly while the loop runs.
                            final List<UserViolationListener> userViolationListeners = new ArrayList<>(weakHashMap.keySet());
                            if (userViolationListeners.size() > 0) {
                                for (UserViolationListener userViolationListener : userViolationListeners) {
                                    if (userViolationListener != null) {
                                        userViolationListener.onUserViolationStatusChange(userViolationInfo);
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty response keeps the previous state and timer.
                        LogUtil.reportLoganWithTag(TAG, "刷新用户违禁状态失败, 返回数据为空");
                    }
                }, throwable -> {
                    LogUtil.reportLoganWithTag(TAG, "刷新用户违禁状态失败, 错误信息: " + throwable.getLocalizedMessage());
                });
    }

    private UserViolationInfo userViolationInfo;

    public UserViolationInfo getUserViolationInfo() {
        return userViolationInfo;
    }

    /**
     * 注册用户封禁信息监听器
     */
    public void register(UserViolationListener userViolationListener) {
        if (userViolationListener != null) {
            // Registering the same listener again has no effect, because map keys are unique.
            weakHashMap.put(userViolationListener, null);
        }
    }

    /**
     * 注销用户封禁信息监听器
     */
    public void unregister(UserViolationListener userViolationListener) {
        if (userViolationListener != null) {
            weakHashMap.remove(userViolationListener);
        }
    }
}
