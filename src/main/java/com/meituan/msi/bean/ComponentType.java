/*
 * Kinds of MSI component: a native view or a plain API.
 */
package com.meituan.msi.bean;

public enum ComponentType {
    NATIVE_VIEW,
    API
}
