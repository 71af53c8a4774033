/*
 * Interface the host implements to receive the old and new user.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.User;

/**
 * 切换账号登录的上报（ServiceLoader key "passport.exchange.report"）
 */
public interface ReportExChangeLoginProvider {
    void reportExChangeableUserLogin(User oldUser, User newUser);
}
