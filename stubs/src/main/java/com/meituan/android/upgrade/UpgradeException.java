// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

/**
 * Failure of an update check.
 */
public class UpgradeException extends Exception {
    public UpgradeException(String message) {
        super(message);
    }
}
