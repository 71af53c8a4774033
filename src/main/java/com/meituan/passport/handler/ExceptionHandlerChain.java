/*
 * Links ExceptionHandler objects into a singly linked list through their next field. The list's
 * head is the handler that callers invoke.
 */
package com.meituan.passport.handler;

import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.network.converter.ApiExceptionHandler;

/**
 * 按添加顺序串起错误处理
 */
public class ExceptionHandlerChain {

    public static class ExceptionHandlerFactory {
        private ExceptionHandler head;
        private ExceptionHandler tail;

        public static ExceptionHandlerFactory create() {
            return new ExceptionHandlerFactory();
        }

        /**
         * Handlers are tried in the order added, so a catch-all such as DefaultExceptionHandler
         * must come last. Null handlers are skipped.
         */
        public ExceptionHandlerFactory add(ExceptionHandler handler) {
            if (handler == null) {
                return this;
            }
            if (head == null) {
                head = handler;
            } else {
                tail.next = handler;
            }
            tail = handler;
            return this;
        }

        public ApiExceptionHandler build() {
            // Null if nothing was added.
            return head;
        }
    }
}
