/*
 * Plain mutable record describing a component and its typed parameters; nothing here validates or
 * fills the fields.
 */
package com.meituan.msi.bean;

import java.util.List;

public class ComponentInfo {
    public String name;
    public String description;
    public ComponentType componentType;
    public boolean required;
    public Class<?> resultClass;
    public Class<?> handlerClass;
    public List<ParamInfo> params;

    /**
     * Name and Java type of one parameter.
     */
    public static class ParamInfo {
        public String name;
        public Class<?> type;
    }
}
