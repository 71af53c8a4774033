/*
 * Generic holder pairing a value with an untyped map of extra entries.
 */
package com.meituan.msi.bean;

import java.util.Map;

public class Payload<T> {
    public T value;
    public Map extras;
}
