/*
 * Keeps a value the factory creates on the first get; double-checked locking on a volatile field
 * makes concurrent first calls create it once.
 */
package com.sankuai.xm.base.component;

/**
 * A component made by its factory the first time it is asked for.
 */
public class LazyComponent<T> {
    private final Class<T> mClazz;
    private final String mFieldId;
    private final ComponentFactory mFactory;
    private volatile T mValue;

    public LazyComponent(Class<T> clazz, String fieldId, ComponentFactory factory) {
        mClazz = clazz;
        mFieldId = fieldId;
        mFactory = factory;
    }

    public T get() {
        if (mValue == null) {
            synchronized (this) {
                // If the factory returns null the value stays unset, and the next get calls the
                // factory again.
                if (mValue == null) {
                    mValue = mFactory.create(mFieldId, mClazz, new InjectContext());
                }
            }
        }
        return mValue;
    }
}
