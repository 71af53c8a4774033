package com.meituan.msc.modules.api.input;

/**
 * desc : receives keyboard height and orientation changes
 **/
public interface InputSelectionListener {

    /**
     * keyboardHeight is 0 when the keyboard is hidden. orientation is a
     * Configuration.ORIENTATION_* value.
     */
    void onSelectionChanged(int keyboardHeight, int orientation);
}
