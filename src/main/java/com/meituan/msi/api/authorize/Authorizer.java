/*
 * A single boolean check that takes authorize parameters and an API bean.
 */
package com.meituan.msi.api.authorize;

import com.meituan.msi.bean.ApiBean;

public interface Authorizer {
    boolean check(AuthorizeParam param, ApiBean apiBean);
}
