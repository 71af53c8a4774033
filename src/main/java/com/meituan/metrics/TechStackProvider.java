/*
 * Single-method contract letting callers query a tech-stack string.
 */
package com.meituan.metrics;

public interface TechStackProvider {

    /**
     * 返回技术栈的种类
     */
    String getTechStack();
}
