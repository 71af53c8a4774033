// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

/**
 * Look of the upgrade dialog: a title size (sp), titleColor, positiveButtonBackground,
 * d positive button text size, positiveButtonTextColor, g content text size, dialogBackground,
 * icon.
 */
public class UpgradeConfig {
    public int a;
    public int titleColor;
    public int positiveButtonBackground;
    public int d;
    public int positiveButtonTextColor;
    public int g;
    public int dialogBackground;
    public int icon;
}
