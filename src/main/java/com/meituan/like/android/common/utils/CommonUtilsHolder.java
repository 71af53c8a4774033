/*
 * Declares a final class with no fields, methods or behaviour.
 */
package com.meituan.like.android.common.utils;

public final class CommonUtilsHolder {
}
