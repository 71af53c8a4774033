/*
 * Request fields for tab bar APIs; index is required and checked to be at least zero.
 */
package com.meituan.msc.modules.api.msi.tabbar;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TabBarApiParam {
    @MsiParamChecker(required = true, min = 0)
    public Integer index;
    public String text;
    public String iconPath;
    public String selectedIconPath;
}
