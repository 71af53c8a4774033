/*
 * Decides where the user goes after login. It asks the server for the interest list, then on the
 * main thread opens the interest page on the top activity when there are tags to choose, and sends
 * the user to Home otherwise or on error. isInterestPageShowing looks the page's class name up in
 * the app lifecycle's list of open activities.
 */
package com.meituan.like.android.userinterest;

import android.app.Activity;
import android.content.Context;

import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.network.modules.userinterest.InterestListResponse;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.home.activity.HomeActivity;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户兴趣偏好页辅助类
 */
public class UserInterestHelper {

    private static final String TAG = "UserInterestHelper";

    /**
     * True while the interest page is open, so a login made from it does not also open Home: the page goes on
     * to Home itself after a submit.
     */
    public static boolean isInterestPageShowing() {
        return AppLifecycle.getInstance().isHasActivity(UserInterestActivity.class.getName());
    }

    /**
     * 登录后查询兴趣标签：有待选标签时在栈顶页面上打开兴趣偏好页，否则（或查询失败）进入首页
     */
    public static void openAfterLogin(Context context) {
        // observeOn moves both callbacks to the main thread, and each of them can start an
        // activity.
        BusinessApiService.getInstance()
                .apis
                .queryUserInterestList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onInterestList(context, response), throwable -> {
                    // A failed query is only logged, and the user still goes to Home, so login
                    // does not end without a next screen.
                    LogUtil.reportLoganWithTag(TAG, "queryUserInterestList error = " + throwable);
                    HomeActivity.launch(context);
                });
    }

    private static void onInterestList(Context context, BaseResponse<InterestListResponse> response) {
        InterestListResponse interestList = response == null ? null : response.data;
        Activity topActivity = AppLifecycle.getInstance().getTopActivity();
        // The interest page opens only if there is a response, it has data, the list is non-null
        // and non-empty, and a top activity exists. For example, an empty list or no activity on
        // screen both fall through to Home.
        if (interestList != null && interestList.getList() != null && !interestList.getList().isEmpty() && topActivity != null) {
            UserInterestActivity.start(topActivity, true, interestList);
        } else {
            HomeActivity.launch(context);
        }
    }
}
