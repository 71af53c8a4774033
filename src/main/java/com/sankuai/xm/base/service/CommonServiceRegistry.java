package com.sankuai.xm.base.service;

/**
 * The services every SDK module uses: listeners and events.
 */
public class CommonServiceRegistry extends AbstractServiceRegistry {
    @Override
    protected void registerServices() {
        ServiceManager.getService(ListenerService.class);
        ServiceManager.getService(EventService.class);
    }
}
