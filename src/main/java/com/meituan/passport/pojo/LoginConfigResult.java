/*
 * Per-carrier one-tap switches: operatorSwitchData starts null and each flag starts false until
 * filled.
 */
package com.meituan.passport.pojo;

/**
 * 登录配置：各运营商一键登录开关
 */
public class LoginConfigResult {
    public OperatorSwitchData operatorSwitchData;

    public static class OperatorSwitchData {
        public boolean mobileOperatoeOpen;
        public boolean telecomOperatorOpen;
        public boolean unicomOperatorOpen;
    }
}
