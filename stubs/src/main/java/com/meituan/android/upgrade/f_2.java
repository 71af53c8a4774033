// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

/**
 * Look of the upgrade dialog: a title size (sp), b title colour, c positive button background,
 * d positive button text size, e positive button text colour, g content text size, i dialog
 * background, j icon.
 */
public class f_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int g;
    public int i;
    public int j;
}
