/*
 * At launch, asks the user violation manager to refresh the current user's state, such as a ban.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.like.android.common.user.UserViolationManager;

/**
 * 启动时查询用户封禁状态。
 */
public class QueryUserStatusInit extends AuroraTask {

    @Override
    public void execute(Application application) {
        UserViolationManager.getInstance().refreshUserState();
    }
}
