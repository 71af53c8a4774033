/*
 * Registers the session presence service, backing SessionPresentService with a factory that builds
 * SessionPresentImpl and reports itself available only after the IM client has finished
 * initializing.
 */
package com.sankuai.xm.imextra;

import com.sankuai.xm.base.service.AbstractServiceRegistry;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imextra.impl.sessionpresent.SessionPresentImpl;
import com.sankuai.xm.imextra.service.chatpresent.SessionPresentService;

/**
 * IM服务注册表
 */
public class IMExtra extends AbstractServiceRegistry {

    public IMExtra() {
    }

    @Override
    public void registerServices() {
        ServiceFactory<SessionPresentImpl> presentServiceFactory = new ServiceFactory<SessionPresentImpl>() {
            @Override
            public boolean isAvailable() {
                // The IM client's init state and the base factory's own availability must both
                // hold.
                return IMClient.getInstance().initFinished() && super.isAvailable();
            }

            @Override
            public SessionPresentImpl create() {
                return new SessionPresentImpl();
            }
        };
        register(SessionPresentService.class, presentServiceFactory);
    }
}
