// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

import android.app.Activity;

/**
 * The upgrade dialog screen (never started in this build, as no update is ever found).
 */
public class UpgradeDialogActivity extends Activity {
}
