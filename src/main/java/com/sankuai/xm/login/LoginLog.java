/*
 * Writes warnings to LogService under the "login" tag.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.log.LogService;

public class LoginLog {

    public static void warn(String msg) {
        LogService.getInstance().warn("login", msg);
    }
}
