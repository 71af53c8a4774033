package com.sankuai.xm.base.service;

/**
 * A set of service implementations that {@link ServiceManager#register} adds.
 */
public abstract class AbstractServiceRegistry {
    protected abstract void registerServices();
}
