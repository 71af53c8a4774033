/*
 * Host login state and token for the current user.
 */
package com.meituan.msc.extern;

public interface MSCUserCenter {
    boolean isLogin();

    String getToken();
}
