/*
 * Connects IMClient using the logged-in user's id, as a string, and the token UserCenter holds.
 * The token is read only when the id is positive.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.im.IMClient;

/**
 * IM 连接：已登录时用保存的 uid 和 token 连接 IM。
 */
public class IMConnectInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        UserCenter userCenter = UserCenter.getInstance(application);
        long userId = userCenter.getUserId();
        // 未登录（uid <= 0）时不连接，登录事件会触发重连
        if (userId > 0) {
            IMClient.getInstance().connect(String.valueOf(userId), userCenter.getToken());
        }
    }
}
