/*
 * Lists the kinds of render layer, each carrying a label that is used both to parse and to print
 * the type.
 */
package com.meituan.msc.modules.page.render;

public enum RendererType {
    /**
     * 小程序用 WebView 构建渲染层
     */
    WEBVIEW("mp-webview"),
    /**
     * 小程序用 ReactNative 构建渲染层
     */
    RN("react-native"),
    /**
     * 小程序用 Native 构建渲染层
     */
    NATIVE("mp-native"),

    /**
     * 小程序用 Fluent 构建渲染层
     */
    FLUENT("Fluent");

    public String label;

    RendererType(String label) {
        this.label = label;
    }

    /**
     * Matches case-insensitively, so "MP-WEBVIEW" gives WEBVIEW; an unknown or null label matches
     * nothing and gives null.
     */
    public static RendererType fromLabel(String label) {
        for (RendererType mscType : values()) {
            if (mscType.label.equalsIgnoreCase(label)) {
                return mscType;
            }
        }

        return null;
    }

    /**
     * Returns the label rather than the constant name, so RN prints as react-native.
     */
    @Override
    public String toString() {
        return label;
    }
}
