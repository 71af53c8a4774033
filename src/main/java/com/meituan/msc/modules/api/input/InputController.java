/*
 * Contract for a text field that reports its focus, type, value, length limit and placeholder, and
 * reads or moves its cursor.
 */
package com.meituan.msc.modules.api.input;

public interface InputController {

    boolean hasFocus();

    int getInputType();

    void clearFocus();

    String getValue();

    int getMaxLength();

    int getCursor();

    void setCursor(int cursor);

    String getPlaceholder();
}
