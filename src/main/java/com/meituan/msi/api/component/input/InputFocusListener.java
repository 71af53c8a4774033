package com.meituan.msi.api.component.input;

/**
 * MSI's name for the container's input focus listener.
 */
public interface InputFocusListener extends com.meituan.msc.modules.api.input.InputFocusListener {
}
