package com.meituan.msi;

/**
 * The sending side of MsiEventCenter, under the name some callers use; dispatch is inherited.
 */
public class MsiEventDispatcher extends MsiEventCenter {
}
