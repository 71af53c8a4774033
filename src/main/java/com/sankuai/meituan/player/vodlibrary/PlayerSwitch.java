/*
 * Lazily created process-wide holder of a single enabled flag, which starts false and can be set
 * only through its public field.
 */
package com.sankuai.meituan.player.vodlibrary;

public class PlayerSwitch {
    public static volatile PlayerSwitch instance;
    public boolean enabled;

    public static PlayerSwitch getInstance() {
        // Double-checked locking; the volatile field makes sure other threads see a fully
        // constructed instance.
        if (instance == null) {
            synchronized (PlayerSwitch.class) {
                if (instance == null) {
                    instance = new PlayerSwitch();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
