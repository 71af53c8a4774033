/*
 * Holds public string fields describing one tab entry and has no behavior.
 */
package com.meituan.msc.modules.page.view.tab;

public class TabItem {
    public String pagePath;
    public String text;
    public String iconPath;
    public String selectedIconPath;
    public String redDotText;
    public String badgeText;
}
