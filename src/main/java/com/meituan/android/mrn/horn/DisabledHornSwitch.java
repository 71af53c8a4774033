/*
 * Switch that always reports disabled; HornSwitchHolder uses it as its default.
 */
package com.meituan.android.mrn.horn;

public class DisabledHornSwitch implements HornSwitch {

    public static final DisabledHornSwitch instance = new DisabledHornSwitch();

    public static DisabledHornSwitch getInstance() {
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
