/*
 * Plain mutable holder for a text field's type, value, cursor, length limit and placeholder.
 */
package com.meituan.msc.modules.api.input;

public class InputState {

    public int inputType;

    public String value;

    public int cursor;

    public int maxLength;

    public String placeholder;
}
