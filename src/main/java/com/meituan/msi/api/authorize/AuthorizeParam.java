package com.meituan.msi.api.authorize;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class AuthorizeParam {
    /**
     * The permission asked for, e.g. "scope.userLocation".
     */
    public String scope;
    public BaseMtParam _mt;
}
