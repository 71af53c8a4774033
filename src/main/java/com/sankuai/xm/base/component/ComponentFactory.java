package com.sankuai.xm.base.component;

/**
 * Makes the component of a field.
 */
public interface ComponentFactory {
    <T> T create(String fieldId, Class<T> clazz, InjectContext context);
}
