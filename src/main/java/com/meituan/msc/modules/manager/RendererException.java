/*
 * An unchecked exception that carries only a message.
 */
package com.meituan.msc.modules.manager;

public class RendererException extends RuntimeException {
    public RendererException(String message) {
        super(message);
    }
}
