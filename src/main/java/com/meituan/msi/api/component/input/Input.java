package com.meituan.msi.api.component.input;

import android.content.Context;

import com.meituan.msi.util.ConfigUtils;

/**
 * The "MSIInput" native component.
 */
public abstract class Input extends AbstractInputText {
    public Input(Context context) {
        super(context);
    }

    /**
     * Whether inputs register their keyboard observer and text watcher when attached to the window.
     */
    public static boolean isRegisterOnAttachEnabled() {
        return ConfigUtils.isEnabled("msi_input_register_on_attach");
    }
}
