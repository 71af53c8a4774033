package com.meituan.msi.api.component.input;

/**
 * A native text input that a mini-program page hosts.
 */
public interface InputComponent {
    boolean isKeyboardShown();
}
