// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): an in-process config store with no server.
package com.meituan.android.common.horn;

/**
 * Receives a config type's value: success tells whether result holds a config.
 */
public interface HornCallback {
    void onChanged(boolean success, String result);
}
