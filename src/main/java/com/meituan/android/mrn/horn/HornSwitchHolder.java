/*
 * Holds the active HornSwitch, which defaults to DisabledHornSwitch. setCurrent throws
 * IllegalArgumentException when given null.
 */
package com.meituan.android.mrn.horn;

public class HornSwitchHolder {

    public static HornSwitch current = DisabledHornSwitch.getInstance();

    public static void setCurrent(HornSwitch newSwitch) {
        if (newSwitch == null) throw new IllegalArgumentException();

        HornSwitchHolder.current = newSwitch;
    }

    public static HornSwitch getCurrent() {
        return current;
    }

}
