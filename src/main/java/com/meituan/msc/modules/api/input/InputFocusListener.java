package com.meituan.msc.modules.api.input;

import android.view.View;

/**
 * desc : input and textarea focused listener
 **/
public interface InputFocusListener {

    /**
     * These are the inputType values passed to onInputFocusChanged.
     */
    int TYPE_INPUT = 1;

    int TYPE_TEXTAREA = 2;

    void onInputFocusChanged(int inputType, boolean hasFocus, View widget);
}
