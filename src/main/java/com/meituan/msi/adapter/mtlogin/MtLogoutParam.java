package com.meituan.msi.adapter.mtlogin;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class MtLogoutParam {
    /**
     * "user" when the user logs out; other values log out passively.
     */
    public String eventFrom;
}
