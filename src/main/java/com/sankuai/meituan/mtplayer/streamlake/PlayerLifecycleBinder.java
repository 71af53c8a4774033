/*
 * Ties audio focus calls to an enabled flag that is read once from the global config at
 * construction. register abandons focus and unregister requests it, and both pass this object's
 * hash code as the key. When the flag is false, both do nothing.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;

import com.sankuai.meituan.player.vodlibrary.AudioFocusManager;
import com.sankuai.meituan.player.vodlibrary.VodGlobalConfig;

public class PlayerLifecycleBinder {

    public boolean enabled = true;
    public final Context appContext;

    public PlayerLifecycleBinder(Context context) {
        // Keeps the application context, so no shorter-lived context is held.
        this.appContext = context.getApplicationContext();

        enabled = VodGlobalConfig.getInstance().isAudioFocusEnabled();
    }

    public synchronized void register() {
        if (enabled) {
            AudioFocusManager.getInstance().abandonFocus(this.hashCode());
        }
    }


    public synchronized void unregister() {
        if (enabled) {
            AudioFocusManager.getInstance().requestFocus(appContext, this.hashCode());
        }
    }
}
