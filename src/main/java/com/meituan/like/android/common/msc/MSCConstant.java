package com.meituan.like.android.common.msc;

/**
 * MSC--事件通信--常量
 */
public class MSCConstant {
    /**
     * 事件类型：登录
     */
    public static final String LOGIN_EVENT = "LKSetupLoginNotification";
    /**
     * 事件类型：APP退出登录
     */
    public static final String LOG_OFF_EVENT = "WowLogOff";
    /**
     * 事件类型：刷新用户信息
     */
    public static final String REFRESH_USER_INFO_EVENT = "WowRefreshUserInfo";
    /**
     * 事件类型：创建agent成功
     */
    public static final String AGENT_CREATED_EVENT = "WowSubmitCreateAI";
    /**
     * 事件类型命名空间
     */
    public static final String EVENT_SCOPE = "wow";
}
