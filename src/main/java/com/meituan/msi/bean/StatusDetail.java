/*
 * Holds a text string with start and end integers; nothing here checks their order.
 */
package com.meituan.msi.bean;

public class StatusDetail {
    public int start;
    public int end;
    public String text;
}
