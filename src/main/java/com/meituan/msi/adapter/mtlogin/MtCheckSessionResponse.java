/*
 * Answer of checkSession: whether a user is logged in.
 */
package com.meituan.msi.adapter.mtlogin;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class MtCheckSessionResponse {
    public boolean isLogin;
}
