/*
 * Carries a user's account state, identity state and ban window, and works out whether the user is
 * silenced right now by comparing banEndTime against network-synchronized clock time.
 */
package com.meituan.like.android.common.network.modules.user;

import com.meituan.android.time.SntpClock;

/**
 * Description：用户账号状态信息 描述
 */
public class UserViolationInfo {

    public static final int USER_TYPE_VISITOR = 0;
    public static final int USER_TYPE_REGISTERED = 1;

    public static final int USER_VIOLATION_STATE_NONE = 1;
    public static final int USER_VIOLATION_STATE_SILENCED= 2;
    public static final int USER_VIOLATION_STATE_BANNED= 3;

    /**
     * 用户账号状态 1：正常状态 <p>
     * 2：禁言 <p>
     * 3：封禁
     */
    private int userAccountStatus;
    private long banEndTime;
    private long banStartTime;
    private String userId;
    /**
     * 用户身份状态 0：游客状态 <p>
     * 1：已注册、已登录状态
     */
    private int userIdentityStatus;

    /**
     * True only when the status is 2 (silenced) and the SNTP clock is still before banEndTime. For
     * example, status 2 with banEndTime already passed gives false, and status 3 (banned) never
     * counts here.
     */
    public boolean isSilenced() {
        return userAccountStatus == USER_VIOLATION_STATE_SILENCED && SntpClock.currentTimeMillis() < banEndTime;
    }

    public long getBanEndTime() {
        return banEndTime;
    }

    public long getBanStartTime() {
        return banStartTime;
    }

    public int getUserAccountStatus() {
        return userAccountStatus;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserIdentityStatus() {
        return userIdentityStatus;
    }
}
