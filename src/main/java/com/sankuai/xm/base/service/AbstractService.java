package com.sankuai.xm.base.service;

/**
 * Base of the services of {@link ServiceManager}.
 */
public abstract class AbstractService {
    public boolean isAvailable() {
        return true;
    }
}
